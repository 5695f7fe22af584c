/*
 * Smack IQ provider that answers every ping IQ with a new PingExtension, without reading anything
 * from the parser.
 */
package com.garlero.xmpp.ping;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/*
 * Ping IQ provider
 */
public class PingProvider implements IQProvider
{
	public PingProvider()
	{
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		return new PingExtension();
	}
}
