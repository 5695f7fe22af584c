/*
 * Callback that receives the sender, node id and item list of a pubsub event.
 */
package com.garlero.xmpp.pep;

import java.util.List;

import org.jivesoftware.smackx.pubsub.Item;

public interface PEPListener {
	void eventReceived(String from, String nodeId, List<Item> items);
}
