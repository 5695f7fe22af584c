package com.garlero.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 好友信息监听
 * 
 */
public class FriendsMessageListener implements MessageListener {
	/**
	 * Only prints sender and body; messages are not passed on elsewhere.
	 */
	public void processMessage(Chat chat, Message message) {
		String msgInfo = new String(message.getFrom() + ":" + message.getBody());
		System.out.println(msgInfo);
	}
}
