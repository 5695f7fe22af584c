/*
 * Static entry point that parses a presence XML string with ParsePresencePacketResult and returns
 * its contact list.
 */
package com.garlero.xmpp.presence;

import com.garlero.ssound.entity.ContactEntity;

import java.util.Vector;

public class ParsePresencePacket {
	/**
	 * 获取xml中的user
	 */
	public static Vector<ContactEntity> getPresenceLists(String result) {
		return new ParsePresencePacketResult(result).getUserLists();
	}
}
