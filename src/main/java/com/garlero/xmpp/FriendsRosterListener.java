/*
 * Relays roster and presence events from Smack to DataLogic. Added or updated entries are
 * forwarded as WHAT_ADD_XMPP_FRIEND only when the subscription type is both. Presence changes are
 * forwarded with a 200 ms delay after repeats of the last forwarded presence are filtered out.
 */
package com.garlero.xmpp;

import android.util.Log;

import com.garlero.ssound.observer.DataLogic;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
* 好友信息监听
* 
*/
public class FriendsRosterListener implements RosterListener {

	/**
	 * Static, so all instances share it: the constructor clears it and the first presence event
	 * sets it.
	 */
	public static boolean isStart=false;
	private Presence presenceSave;
	private XmppManager myXmppManager;

	public FriendsRosterListener(XmppManager xmppManager) {
		myXmppManager = xmppManager;
		isStart=false;
		
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {

		String user = "";
		// Only the first address in the collection is examined; further addresses in the same
		// event are ignored.
		for(Iterator<String> iter = addresses.iterator(); iter.hasNext();) {
			user = iter.next();
			break;
		}
		
		RosterEntry entry = myXmppManager.getRosterEntry(user);
		if(entry != null && entry.getType().equals(RosterPacket.ItemType.both)){
			if(XmppConfiguration.debuggerEnabled)
				Log.d("entriesAdded", "Add friend:" + user);
			
			DataLogic.getInstance().sendMessage(
					DataLogic.WHAT_ADD_XMPP_FRIEND,
					user);
		}
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		System.out.println("Presence changed: entriesDeleted");
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		String user = "";

		for(Iterator<String> iter = addresses.iterator(); iter.hasNext();) {
			user = iter.next();
			break;
		}

		RosterEntry entry = myXmppManager.getRosterEntry(user);

		if(entry != null && entry.getType().equals(RosterPacket.ItemType.both)){
			if(XmppConfiguration.debuggerEnabled)
				Log.d("entriesAdded", "Add friend:" + user);

			DataLogic.getInstance().sendMessage(
			        DataLogic.WHAT_ADD_XMPP_FRIEND,
			        user);

			System.out.println("Presence changed: entriesUpdated");
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		isStart = true;
		String savedStatus = presenceSave == null ? null : presenceSave.getStatus();
		// Forwards when no presence is kept or when the sender, availability or status differ,
		// with two null statuses counting as equal. For example, two identical presences from one
		// sender pass once, but A, B, A all pass because only the last one is kept.
		if(presenceSave==null||!presenceSave.getFrom().equals(presence.getFrom())||presenceSave.isAvailable()!=presence.isAvailable()||
				!(savedStatus == null ? presence.getStatus() == null : savedStatus.equals(presence.getStatus()))	){
			presenceSave = presence;
			DataLogic.getInstance().sendMessageDeley(
					DataLogic.WHAT_PRESENCE_CHANGED,
					presence, 200);

			Log.i(getClass().getName(), "presenceChanged : " + presence.getFrom() + "---isAvailable=" +presence.isAvailable());
		}
	}
}
