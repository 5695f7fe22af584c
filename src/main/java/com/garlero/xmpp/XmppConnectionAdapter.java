package com.garlero.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Wraps one smack connection made by XmppManager.connect(); a new one comes with each connect.
 */
public class XmppConnectionAdapter {

	private final XMPPConnection connection;

	/**
	 * Package-private, so only code in com.garlero.xmpp, such as XmppManager.connect(), makes one.
	 */
	XmppConnectionAdapter(XMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * True while the socket is open and the user is logged in on it.
	 */
	public boolean isConnectionValid() {
		// A connection opened by connect() reads as invalid until login succeeds.
		return connection.isConnected() && connection.isAuthenticated();
	}

	public XMPPConnection getXMPPConnection() {
		return connection;
	}
}
