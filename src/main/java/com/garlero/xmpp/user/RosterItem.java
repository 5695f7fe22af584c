/*
 * Holds one roster entry's name, XMPP address and subscription flag; the strings start empty and
 * the flag starts false.
 */
package com.garlero.xmpp.user;

public class RosterItem {
	private  String name = "";
	private  String xmppUri ="" ;
	
	private  boolean subscription=false ;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getXmppUri() {
		return xmppUri;
	}
	public void setXmppUri(String xmppUri) {
		this.xmppUri = xmppUri;
	}
	public boolean isSubscription() {
		return subscription;
	}
	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

}
