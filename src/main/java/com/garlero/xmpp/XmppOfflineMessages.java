/*
 * Reads the messages the server stored while this client was offline and turns each into a chat
 * entity through XmppManager. Each entity is posted to DataLogic, then a reset is signalled and
 * the server is asked to delete the stored messages.
 */
package com.garlero.xmpp;

import android.util.Log;

import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.Iterator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 处理离线消息
 *
 */
public class XmppOfflineMessages {

    public static void handleOfflineMessages(XMPPConnection connection) throws XMPPException {
        OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
        if (XmppConfiguration.debuggerEnabled)
            System.out.println("离线消息数量: " + offlineManager.getMessageCount());
        try {
            Message message;
            Iterator<Message> it = offlineManager.getMessages();
            while (it.hasNext()) {
                message = it.next();
                if (XmppConfiguration.debuggerEnabled)
                    Log.d("XmppOfflineMessages", "Received OfflineMessages from 【" + message.getFrom() + "】 message: " + message.getBody());
                FrsChatEntity chatEnity = XmppManager.getXmppManager().parseChatMessage(message);
                if (chatEnity != null) {
                    // Each message is posted with a 100 ms delay. Messages that parseChatMessage
                    // turns into null are skipped.
                    DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_REVEIVE_NEW_MESSAGE, chatEnity, 100L);
                }
            }
            // Checked before deleteMessages, so the reset is sent only while the server still
            // reports stored messages.
            if (offlineManager.getMessageCount() > 0)
                DataLogic.getInstance().sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE);
            offlineManager.deleteMessages();
        } catch (Exception e) {
            // Any failure skips the remaining steps, including deletion, but entities already
            // posted are not withdrawn and the caller sees no exception.
            e.printStackTrace();
        }
    }
}
