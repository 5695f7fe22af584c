/*
 * Runs the app's XMPP code (LoginActivity.loginXMPP, XmppManager, the DataLogic and ThreadLogic
 * observables) against the XMPP server, creating accounts with the servers script and using a
 * plain smack connection as the other party. events collects one observable's notifications into a
 * queue; appLogin waits for ThreadLogic's 103 or 104, and awaitEvent waits for a given code while
 * moving Robolectric's clock forward. tearDown disconnects the app's manager and any peer after
 * every test.
 */
package com.garlero.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garlero.ssound.activitys.LoginActivity;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataEventListener;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.observer.DataObservable;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.xmpp.content.FrsMeetingContent;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.ping.PingExtension;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * XMPP jobs through the app's own classes against prosody (bash stubs/servers.sh start); every
 * test makes fresh accounts. The other phone is a plain smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {

    /**
     * The password every new account is registered with; it is passed unchanged to the script, to
     * peer logins and to appLogin.
     */
    private static final String PASSWORD = "E1DB6F0379E148A24BE84916D1457BD0";
    private final Random random = new Random();
    /**
     * The latest peer connection, kept so tearDown can close it.
     */
    private XMPPConnection peer;

    /** Events of one observable, as [what, obj]. */
    private static LinkedBlockingQueue<Object[]> events(DataObservable logic) {
        // The listener may be called from other threads; the blocking queue lets the test thread
        // wait for its entries. It is never removed.
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
        logic.addListener(new DataEventListener() {
            public void notifyEvent(Object sender, int what, Object obj) {
                queue.add(new Object[] {what, obj});
            }
        });
        return queue;
    }

    /** Waits up to 15 s, letting Robolectric's clock (delayed messages) follow real time. */
    private static Object awaitEvent(LinkedBlockingQueue<Object[]> queue, int what) throws Exception {
        // 150 polls of up to 100 ms each; every round also moves the shadow clock forward 100 ms
        // so delayed handler messages run. Events with other codes are dropped.
        for (int i = 0; i < 150; i++) {
            Object[] event = queue.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && (Integer) event[0] == what) {
                return event[1];
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        throw new AssertionError("no event " + what);
    }

    private String newAccount() throws Exception {
        // "1" plus 3000000000 + random·6999999999, which lies in 3000000000..9999999998, gives an
        // 11-digit number starting 13 to 19.
        String user = "1" + (3000000000L + (long) (random.nextDouble() * 6999999999L));
        Process p = new ProcessBuilder("bash", "stubs/servers.sh", "register", user, PASSWORD)
                .inheritIO().start();
        // A non-zero exit from the script means the account was not created.
        assertEquals(0, p.waitFor());
        return user;
    }

    private static String jid(String user) {
        return user + "@" + XmppConfiguration.XMPP_HOST;
    }

    /** Logs in through LoginActivity.loginXMPP and returns ThreadLogic's answer. */
    private Object[] appLogin(String user, String password) throws Exception {
        LinkedBlockingQueue<Object[]> queue = events(ThreadLogic.getInstance());
        // Only create() runs; the login is started by calling loginXMPP directly.
        Robolectric.buildActivity(LoginActivity.class).create().get().loginXMPP(user, password);
        Object[] event;
        // Each poll waits up to 15 s, and other codes are skipped; 15 s with no event at all fails
        // the test.
        while ((event = queue.poll(15, TimeUnit.SECONDS)) != null) {
            if ((Integer) event[0] == 103 || (Integer) event[0] == 104) {
                return event;
            }
        }
        throw new AssertionError("no login result");
    }

    private XMPPConnection peer(String user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(XmppConfiguration.XMPP_HOST,
                XmppConfiguration.XMPP_PORT, XmppConfiguration.XMPP_HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        peer.login(user, PASSWORD, "peer");
        return peer;
    }

    @After
    public void tearDown() {
        XmppManager.getXmppManager().disconnect();
        if (peer != null) {
            peer.disconnect();
        }
    }

    @Test
    public void loginEndsIn104AndAWrongPasswordIn103With401() throws Exception {
        String user = newAccount();
        Object[] refused = appLogin(user, "WRONG");
        assertEquals(103, refused[0]);
        // The refusal carries 401 as an Integer object.
        assertEquals(Integer.valueOf(401), refused[1]);

        // Simulates the flag left set by a logout; a successful login must reset it.
        XmppManager.isLogout = true; // as a logout left it
        assertEquals(104, appLogin(user, PASSWORD)[0]);
        assertTrue(XmppManager.getXmppManager().getConnectionAdapter().isConnectionValid());
        assertFalse(XmppManager.isLogout);
    }

    @Test
    public void loginOnAPhoneWithoutWifiEndsIn104() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the Wi-Fi entry so the login runs without Wi-Fi; it must still end in 104.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(104, appLogin(newAccount(), PASSWORD)[0]);
    }

    @Test
    public void nicknameAndAvatarSavedInTheVCardAreReadBack() throws Exception {
        String me = newAccount();
        assertEquals(104, appLogin(me, PASSWORD)[0]);
        byte[] avatar = {1, 2, 3, 4, 5};
        // Nickname and avatar are set in separate calls, with nulls for the other fields; both
        // must still be there, so a null leaves the earlier value.
        assertTrue(XmppManager.getXmppManager().setNicknameAvatarMood("小明", null, null));
        assertTrue(XmppManager.getXmppManager().setNicknameAvatarMood(null,
                android.util.Base64.encodeToString(avatar, android.util.Base64.NO_WRAP), null));

        ContactEntity card = XmppManager.getXmppManager().getUserContactEntity(jid(me));
        assertEquals("小明", card.getXmppNickname());
        // The avatar must come back as the same bytes that were sent Base64-encoded.
        assertArrayEquals(avatar, card.getFriendphoto());
    }

    @Test
    public void theServersPongClearsTheLostPingCount() throws Exception {
        assertEquals(104, appLogin(newAccount(), PASSWORD)[0]);
        // as CheckActiveDaemonThread sends it
        PingExtension ping = new PingExtension();
        ping.setTo(XmppConfiguration.XMPP_HOST);
        // The pong is matched by this packet id; the count is set to 2 so that its reset to 0 is
        // visible. Polling lasts up to about 10 s.
        XmppConfiguration.pingMsgId = ping.getPacketID();
        XmppConfiguration.lostPingPackegcount = 2;
        XmppManager.getXmppManager().getConnectionAdapter().getXMPPConnection().sendPacket(ping);
        for (int i = 0; i < 100 && XmppConfiguration.lostPingPackegcount != 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, XmppConfiguration.lostPingPackegcount);
    }

    @Test
    public void chatsFromAnotherAccountReachDataLogicAs205OfflineOnesAfterLogin() throws Exception {
        String me = newAccount();
        String other = newAccount();
        LinkedBlockingQueue<Object[]> data = events(DataLogic.getInstance());
        Message offline = new Message(jid(me), Message.Type.chat);
        offline.setBody("while you were away");
        peer(other).sendPacket(offline);
        // Half a second for the server to store the message for the logged-out account before the
        // app logs in.
        Thread.sleep(500);

        assertEquals(104, appLogin(me, PASSWORD)[0]);
        // The stored message must arrive as a new-message event after login.
        FrsChatEntity got = (FrsChatEntity) awaitEvent(data, DataLogic.WHAT_REVEIVE_NEW_MESSAGE);
        assertEquals("while you were away", got.getContent());

        Message chat = new Message(jid(me), Message.Type.chat);
        // The body holds markup characters and must arrive unchanged.
        chat.setBody("你好 <b>");
        peer.sendPacket(chat);
        got = (FrsChatEntity) awaitEvent(data, DataLogic.WHAT_REVEIVE_NEW_MESSAGE);
        assertEquals(other, got.getUser());
        assertEquals(other, got.getBuddyPhone());
        assertEquals("你好 <b>", got.getContent());
        assertEquals(FrsChatEntity.MESSAGE_FROM, got.getDirection());
    }

    @Test
    public void meetingInvitationSentWithSendChat2ArrivesWithItsMeetingId() throws Exception {
        String me = newAccount();
        LinkedBlockingQueue<Object[]> data = events(DataLogic.getInstance());
        assertEquals(104, appLogin(me, PASSWORD)[0]);

        FrsMeetingContent meeting = new FrsMeetingContent();
        meeting.setType(MessageContent.MSG_TYPE_NORMAL);
        meeting.setFromUid(me);
        meeting.setMeetingId("8801234");
        meeting.setMeetingName("周会");
        meeting.setPhoneList(me + ",13900000001");
        // Sends to the account's own JID, so the same app receives the invitation; the returned
        // packet id must be non-empty.
        String id = XmppManager.getXmppManager().sendChat2(jid(me), meeting.toCvttXml());
        assertTrue(id.length() > 0);

        FrsChatEntity got = (FrsChatEntity) awaitEvent(data, DataLogic.WHAT_REVEIVE_NEW_MESSAGE);
        assertEquals("8801234", got.getMeetingId());
        assertEquals("周会", got.getMeetingName());
        assertEquals(me, got.getBuddyPhone());
        // The phone list is comma-separated, so index 1 is the second number.
        assertEquals("13900000001", got.getUserNodeList().get(1).getUid());
    }

    @Test
    public void friendRequestIsAcceptedAndTheFriendsPresenceReaches209() throws Exception {
        String me = newAccount();
        String friend = newAccount();
        LinkedBlockingQueue<Object[]> data = events(DataLogic.getInstance());
        assertEquals(104, appLogin(me, PASSWORD)[0]);
        XMPPConnection other = peer(friend);

        // the friend asks; the app (no verification set) accepts and asks back, smack accepts
        other.getRoster().createEntry(jid(me), me, null);
        // Up to 15 s for the app to accept the request and list the friend among its contacts.
        long end = System.currentTimeMillis() + 15000;
        while (XmppManager.getXmppManager().getXmppContacts().isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(friend, XmppManager.getXmppManager().getXmppContacts().get(0).getUser());

        Presence mood = new Presence(Presence.Type.available);
        mood.setStatus("01开会中");
        other.sendPacket(mood);
        Presence got;
        // Other presence events can come first, so this loops until the status matches; each
        // awaitEvent is still bounded at 15 s.
        do {
            got = (Presence) awaitEvent(data, DataLogic.WHAT_PRESENCE_CHANGED);
        } while (!"01开会中".equals(got.getStatus()));
        // The sender carries a resource after the JID, hence a prefix match.
        assertTrue(got.getFrom().startsWith(jid(friend)));

        // a logout keeps the friend in the roster cache
        ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_USER_LOGOUT);
        ArrayList<ContactEntity> cache = new ArrayList<ContactEntity>();
        for (int i = 0; i < 100 && cache.isEmpty(); i++) {
            Thread.sleep(100);
            cache = DbHelper.getInstance().getCacheContactList(0);
        }
        assertEquals(friend, cache.get(0).getUser());
    }
}
