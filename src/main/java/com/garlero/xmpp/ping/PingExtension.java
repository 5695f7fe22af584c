package com.garlero.xmpp.ping;

import org.jivesoftware.smack.packet.IQ;

/*
 * XEP-0199 ping: an IQ (type get unless set otherwise) carrying <ping xmlns="urn:xmpp:ping"/>
 */
public class PingExtension extends IQ
{
	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	@Override
	public String getChildElementXML()
	{
		// The child element only; IQ adds the iq wrapper with type, id and addresses.
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
