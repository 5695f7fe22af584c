/*
 * Attaches the application's chatMessageListener to every chat Smack creates, local or remote;
 * while that listener is null, new chats get none from here.
 */
package com.garlero.xmpp;

import com.garlero.ssound.SsoundApplication;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

/**
* 好友信息监听
* 
*/
public class FriendsChatListener implements ChatManagerListener {
	public void chatCreated(Chat chat, boolean createdLocally) {
		if(SsoundApplication. getApplication().chatMessageListener!= null ){
			chat.addMessageListener(SsoundApplication. getApplication().chatMessageListener);
		}
	}
}
