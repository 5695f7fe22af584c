package com.garlero.xmpp;

import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 好友信息监听
 * 
 */
public class FriendsMessageListener implements MessageListener {
	/**
	 * The application's chatMessageListener: prints sender and body and passes the parsed message
	 * to DataLogic 205.
	 */
	public void processMessage(Chat chat, Message message) {
		System.out.println(message.getFrom() + ":" + message.getBody());
		FrsChatEntity chatEntity = XmppManager.getXmppManager().parseChatMessage(message);
		if (chatEntity != null) {
			DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_REVEIVE_NEW_MESSAGE, chatEntity, 0);
		}
	}
}
