/*
 * Robolectric tests of the chat screens against a real XMPP server at XmppConfiguration.XMPP_HOST.
 * Before each test, two new accounts are registered and made roster friends of each other over
 * plain Smack connections, and the app is then signed in as one of them through ContactsFixture.
 * The friend's connection stays open, so a test can send packets to the app and collect the ones
 * the app sends. Server traffic and app storage are asynchronous, so checks poll through await,
 * which idles the main looper between tries and fails after 10 seconds.
 */
package com.garlero.ssound.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.common.Base64;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ChatHistoryEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.view.ChatInfoListView;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.ParseMessageContentXml;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat jobs against the local prosody (bash stubs/servers.sh start): the app signs in as a
 * fresh account that has one fresh friend, whose side a plain smack connection plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * The app signs in on this same host, so a full address is the user followed by "@" + HOST.
	 */
	private static final String HOST = XmppConfiguration.XMPP_HOST;
	/**
	 * The password for every account these tests create.
	 */
	private static final String PASSWORD = "CHATTEST";
	private final Random random = new Random();
	/**
	 * Set in signInWithAFriend: the app's account, its friend, and the friend's open connection,
	 * which the tests use to send and to collect.
	 */
	private String me;
	private String friend;
	private XMPPConnection friendConnection;

	@Before
	public void signInWithAFriend() throws Exception {
		// clears what an earlier test's user left in the app's process-wide state
		SsoundApplication.getApplication().onUserLogout();
		me = newAccount();
		friend = newAccount();
		XMPPConnection mine = signIn(me, PASSWORD);
		friendConnection = signIn(friend, PASSWORD);
		// Each side adds the other. isFriend only holds once the entry's type is both, meaning
		// subscriptions exist in both directions.
		mine.getRoster().createEntry(friend + "@" + HOST, friend, null);
		friendConnection.getRoster().createEntry(me + "@" + HOST, me, null);
		await("the friendship", () -> isFriend(mine.getRoster().getEntry(friend + "@" + HOST)));
		// This connection was needed only to add the friend, and it is closed before the app signs
		// in as the same user.
		mine.disconnect();

		ContactsFixture.signInTheApp(me, PASSWORD);
		// Waits until the app's own roster also shows the friendship, so every test starts with
		// the friend known to the app.
		await("the friend in the app's roster",
				() -> isFriend(XmppManager.getXmppManager().getRosterEntry(friend + "@" + HOST)));
	}

	@After
	public void signOut() {
		// The friend disconnects first, then the app's user state is cleared for the next test.
		friendConnection.disconnect();
		SsoundApplication.getApplication().onUserLogout();
	}

	@Test
	public void textSentToAFriendArrivesAndIsKeptWithItsConversation() throws Exception {
		// The collector is made before sending, because a Smack collector only gathers packets
		// that arrive after it exists.
		PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat(friend, friend);
		String text = "你好 " + friend;
		send(chat, text);

		// nextResult waits up to 10 seconds and returns null on time-out, which would make the
		// next line throw.
		Message received = (Message) inbox.nextResult(10000);
		assertEquals(text, received.getBody());
		// parseName keeps the part of the sender's address before "@", which must be the app's
		// account.
		assertEquals(me, StringUtils.parseName(received.getFrom()));
		await("the stored conversation", () -> !DbHelper.getInstance().getConversationList().isEmpty());
		ChatHistoryEntity session = DbHelper.getInstance().getConversationList().get(0);
		assertEquals(friend, session.getUser());
		assertEquals(text, session.getFinalContent());
	}

	@Test
	public void receivedTextOpensAConversationWithOneUnreadThatOpeningClears() throws Exception {
		// The session list is built before the message arrives, so the test sees it add the row
		// while it is open.
		SessionListActivity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		ListView list = (ListView) sessions.findViewById(R.id.lv_session_list);
		// A chat message to the app's bare address, sent from the friend's connection.
		Message message = new Message(me + "@" + HOST, Message.Type.chat);
		message.setBody("在吗");
		friendConnection.sendPacket(message);

		await("the new conversation", () -> list.getAdapter().getCount() == 1);
		ChatHistoryEntity session = (ChatHistoryEntity) list.getAdapter().getItem(0);
		assertEquals(friend, session.getUser());
		assertEquals("在吗", session.getFinalContent());
		TextView unread = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_history_new_msg);
		// The row's badge and the app-wide counter each show one unread message.
		assertEquals("1", unread.getText().toString());
		assertEquals(1, SsoundApplication.getApplication().getNewMessageCount());

		// Tapping the row starts ChatActivity with the friend as uid. Building that activity is
		// what must clear both counters.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(sessions).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(friend, opened.getStringExtra("uid"));
		Robolectric.buildActivity(ChatActivity.class, opened).setup();
		await("the unread count cleared", () -> session.getNewMessageCount() == 0
				&& SsoundApplication.getApplication().getNewMessageCount() == 0);
		assertEquals(friend, DbHelper.getInstance().getConversationList().get(0).getUser());
	}

	@Test
	public void voiceMessageReceivedShowsAsAVoiceBubbleThatPlaysTheReceivedFile() throws Exception {
		// The media info provider records each data source it is asked about and reports 1000 ms,
		// so a playback can be checked without real audio.
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ChatActivity chat = openChat(friend, friend);
		ChatInfoListView history = (ChatInfoListView) chat.findViewById(R.id.lv_chat_message_list);
		// The bytes only need to survive Base64 and be written to a file unchanged, as the assert
		// on the file's contents checks.
		byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
		MessageContent voice = new MessageContent();
		voice.setType(MessageContent.MSG_TYPE_AUDIO);
		voice.setFromUid(friend);
		voice.setAttachment(Base64.encodeBytes(amr));
		voice.setAudioTime("3");
		Message message = new Message(me + "@" + HOST, Message.Type.chat);
		// The body is the message content as the XML from toCvttXml, not plain text.
		message.setBody(voice.toCvttXml());
		friendConnection.sendPacket(message);

		// row 0 is the pull-down header
		await("the voice bubble", () -> history.getAdapter().getCount() == 2);
		FrsChatEntity received = (FrsChatEntity) history.getAdapter().getItem(1);
		assertEquals(FrsChatEntity.MESSAGE_SPEAK_FROM, received.getDirection());
		assertEquals(View.VISIBLE, history.getAdapter().getView(1, null, history)
				.findViewById(R.id.iv_audio_play).getVisibility());
		// The file at the bubble's audio path holds exactly the bytes that were sent.
		assertArrayEquals(amr, Files.readAllBytes(new File(received.getAudioUri()).toPath()));
		await("the stored message", () -> !DbHelper.getInstance().getChatFromMessageList().isEmpty());
		assertEquals(received.getAudioUri(), DbHelper.getInstance().getChatFromMessageList().get(0).getAudioUri());

		shadowOf(history).performItemClick(1);
		assertEquals(Collections.singletonList(DataSource.toDataSource(chat, Uri.parse("file://" + received.getAudioUri()))), played);
	}

	@Test
	public void textReceivedInTheBackgroundRaisesTheNewMessageNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// ActivityManager will report a single process for the app with IMPORTANCE_CACHED, which
		// is how the test puts the app in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Message message = new Message(me + "@" + HOST, Message.Type.chat);
		message.setBody("在吗");
		friendConnection.sendPacket(message);

		String text = app.getString(R.string.notify_new_message);
		// Matches any posted notification whose text extra equals notify_new_message.
		// String.valueOf turns a missing extra into "null", which just doesn't match.
		await("the new-message notification", () -> shadowOf(notifications).getAllNotifications().stream()
				.anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
	}

	@Test
	public void longPressDeletesAConversationWithItsMessages() throws Exception {
		send(openChat(friend, friend), "再见");
		await("the conversation", () -> !DbHelper.getInstance().getConversationList().isEmpty());
		SessionListActivity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		ListView list = (ListView) sessions.findViewById(R.id.lv_session_list);
		// Lets the session list's posted loading finish before its row count is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());

		// A long press on row 0 opens a dialog, and its positive button deletes the conversation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the deletion", () -> list.getAdapter().getCount() == 0);
		assertTrue(DbHelper.getInstance().getConversationList().isEmpty());
		// Both the conversation row and its messages must be gone from DbHelper.
		assertTrue(DbHelper.getInstance().getChatFromMessageList().isEmpty());
	}

	@Test
	public void historyShowsTheLatestPageAndPullingDownLoadsOlder() throws Exception {
		// 30 stored messages with times 1700000000000 + i, alternating direction by i % 2 and
		// contents m0 to m29.
		for (int i = 0; i < 30; i++) {
			DbHelper.getInstance().putMessage(new FrsChatEntity(1700000000000L + i, friend, i % 2, "m" + i));
		}
		ChatActivity chat = openChat(friend, friend);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ChatInfoListView history = (ChatInfoListView) chat.findViewById(R.id.lv_chat_message_list);
		// row 0 is the pull-down header
		assertEquals(26, history.getAdapter().getCount());
		// The first page shows the newest 25 messages, m5 to m29, plus the header, giving 26 rows,
		// so item 1 is m5.
		assertEquals("m5", ((FrsChatEntity) history.getAdapter().getItem(1)).getContent());

		// Scrolls up by 300 px at a time, at most 40 times, until position 0 (the header) is the
		// first visible row.
		for (int i = 0; i < 40 && history.getFirstVisiblePosition() > 0; i++) {
			history.scrollListBy(-300);
			ShadowLooper.idleMainLooper();
		}
		// A down at y 10 followed by a move and an up at y 900 is a downward drag of 890 px.
		long t = SystemClock.uptimeMillis();
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 900, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 900, 0));
		// The five older messages are added: 30 plus the header makes 31 rows, and item 1 becomes
		// m0.
		assertEquals(31, history.getAdapter().getCount());
		assertEquals("m0", ((FrsChatEntity) history.getAdapter().getItem(1)).getContent());
	}

	@Test
	public void smsToANonFriendGoesToTheGatewayAsACvttmessage() throws Exception {
		// the gateway account (stubs/servers.sh) signed in a second time, to read what reaches it
		XMPPConnection gateway = signIn("95013013900000000", "smsgw");
		// Only messages whose sender contains the app's user plus "@" are collected, so other
		// traffic to the gateway is ignored.
		PacketCollector inbox = gateway.createPacketCollector(new AndFilter(
				new PacketTypeFilter(Message.class), new FromContainsFilter(me + "@")));
		// A random number that was never registered, so it is not a friend of the app's account.
		String stranger = newNumber();
		// opened without a phone, as ContactInfoActivity opens it for a contact not in the address book
		ChatActivity chat = openChat(stranger, null);
		send(chat, "短信 " + stranger);

		Message received = (Message) inbox.nextResult(10000);
		gateway.disconnect();
		// The gateway receives the message content XML, parsed back here to check its type,
		// sender, first recipient and text.
		MessageContent sms = new ParseMessageContentXml(received.getBody()).getContentXml();
		assertEquals(MessageContent.MSG_TYPE_SMS, sms.getType());
		assertEquals(me, sms.getFromUid());
		assertEquals(stranger, sms.getToList().get(0).getUid());
		assertEquals("短信 " + stranger, sms.getContent());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat(friend, friend);
		// Text made only of spaces is rejected with a toast.
		send(chat, "   ");

		assertEquals(chat.getString(R.string.send_message_fail_empty), ShadowToast.getTextOfLatestToast());
		// Waits one second for any packet, and null means nothing was sent.
		assertNull(inbox.nextResult(1000));
	}

	@Test
	public void voiceMessageRecordedAndSentReachesTheFriend() throws Exception {
		// Recording needs mounted external storage, and the stats registered here give its folder
		// 1000 blocks in each count.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = openChat(friend, friend);
		((ViewPager) chat.findViewById(R.id.viewpager_message_layout)).setCurrentItem(1);
		View record = chat.findViewById(R.id.btn_record_audio);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// held past 300 ms the recording starts; released after a second it is sent
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Real time passes, so the recording holds about a second of audio before the release.
		Thread.sleep(1000);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 10, 10, 0));

		Message received = (Message) inbox.nextResult(10000);
		MessageContent voice = new ParseMessageContentXml(received.getBody()).getContentXml();
		assertEquals(MessageContent.MSG_TYPE_AUDIO, voice.getType());
		assertEquals(me, voice.getFromUid());
		ChatInfoListView history = (ChatInfoListView) chat.findViewById(R.id.lv_chat_message_list);
		await("the voice bubble", () -> history.getAdapter().getCount() == 2);
		// The app shows its own voice message as a bubble with the sent direction.
		assertEquals(FrsChatEntity.MESSAGE_SPEAK_TO, ((FrsChatEntity) history.getAdapter().getItem(1)).getDirection());
	}

	@Test
	public void newChatStartedWithAFriendPickedInNewChatActivity() throws Exception {
		SessionListActivity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		sessions.findViewById(R.id.btn_newaddchat).performClick();
		NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class,
				shadowOf(sessions).getNextStartedActivity()).setup().get();
		ListView list = (ListView) newChat.findViewById(R.id.newchatListview);
		// The new-chat list holds one row, the only friend in the roster.
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(newChat).getNextStartedActivity();
		assertEquals(friend, opened.getStringExtra(ChatActivity.EXTRA_KEY_UID));
		// The collector is made before the chat is built and sent from, so the message cannot
		// arrive before it.
		PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));
		send(Robolectric.buildActivity(ChatActivity.class, opened).setup().get(), "新的聊天");
		assertEquals("新的聊天", ((Message) inbox.nextResult(10000)).getBody());
	}

	@Test
	public void friendRequestAcceptedInTheAddFriendDialogOfTheChatTab() throws Exception {
		// With CONFIG_FRIEND_NEED_VARIFY true, the test expects the incoming request to show as a
		// session row instead of a friendship.
		PreferencesConfig.putBoolean(PreferencesConfig.CONFIG_FRIEND_NEED_VARIFY, true);
		SessionListActivity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		ListView list = (ListView) sessions.findViewById(R.id.lv_session_list);
		// A third account adds the app's user, which sends the request.
		String stranger = newAccount();
		XMPPConnection asker = signIn(stranger, PASSWORD);
		asker.getRoster().createEntry(me + "@" + HOST, me, null);

		await("the friend request", () -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the friendship", () -> isFriend(asker.getRoster().getEntry(me + "@" + HOST)));
		asker.disconnect();
		// Accepting removes the request row, and the asker then sees a mutual friendship.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void contactDetailsInviteANonUserBySmsThenCallAndChat() throws Exception {
		// A contact whose number has no account, shown the way ContactInfoActivity gets it from
		// its intent extra.
		String stranger = newNumber();
		ContactEntity contact = new ContactEntity();
		contact.setName("赵六");
		contact.setUser(stranger);
		contact.setPhone(stranger);
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
				new Intent().putExtra("contact", contact)).setup().get();

		info.findViewById(R.id.btn_userinfo_activity_yaoqing).performClick();
		assertEquals(info.getString(R.string.your_send_yaoqing_text), ShadowToast.getTextOfLatestToast());
		// the SMS gateway stand-in logs each MSG_SMS it would send
		File log = new File(System.getenv().getOrDefault("SSOUND_STATE", "/tmp/ssound-servers"), "smsgw.log");
		// Splitting with limit -1 on " to <number>: " gives 3 parts when the log has two such
		// lines for the number, and the test waits for exactly that.
		await("the invitation at the gateway", () -> new String(Files.readAllBytes(log.toPath()), "UTF-8")
				.split(" to " + stranger + ": ", -1).length == 3);

		// For a non-user, the call button starts CallActivity with the number, and the message
		// button starts ChatActivity with the number as uid.
		info.findViewById(R.id.btn_userinfo_call).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(stranger, call.getStringExtra("callNumber"));
		info.findViewById(R.id.btn_userinfo_send_msg).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(stranger, chat.getStringExtra(ChatActivity.EXTRA_KEY_UID));
	}

	private ChatActivity openChat(String uid, String phone) {
		// The phone extra is added only when phone is non-null, so a null leaves it out of the
		// intent altogether. The main looper is idled after setup so work that setup posted has
		// run.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(ChatActivity.EXTRA_KEY_UID, uid);
		if (phone != null) {
			intent.putExtra(ChatActivity.EXTRA_KEY_PHONE, phone);
		}
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return chat;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_chat_edit_message)).setText(text);
		chat.findViewById(R.id.btn_chat_send).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static boolean isFriend(RosterEntry entry) {
		// A missing entry counts as not a friend, and only type both counts as one.
		return entry != null && entry.getType() == RosterPacket.ItemType.both;
	}

	private String newNumber() {
		// Eleven digits: "1" followed by ten zero-padded digits from random.nextDouble() * 1e10.
		// For example, 0.0123 gives 123000000, which pads to 0123000000, giving 10123000000.
		return "1" + String.format("%010d", (long) (random.nextDouble() * 1e10));
	}

	private String newAccount() throws Exception {
		// Registers the account over a throwaway connection and returns only the user name.
		String user = newNumber();
		XMPPConnection connection = new XMPPConnection(config());
		connection.connect();
		connection.getAccountManager().createAccount(user, PASSWORD);
		connection.disconnect();
		return user;
	}

	private static XMPPConnection signIn(String user, String password) throws Exception {
		XMPPConnection connection = new XMPPConnection(config());
		connection.connect();
		// The resource is "test" plus nanoTime, so two sessions of one user, such as the
		// gateway's, get different resources.
		connection.login(user, password, "test" + System.nanoTime());
		return connection;
	}

	private static ConnectionConfiguration config() {
		// A connection to HOST on XMPP_PORT, with security mode disabled and no reconnection.
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, XmppConfiguration.XMPP_PORT, HOST);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		return config;
	}

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked before the clock, so a condition that is already true passes at
		// once. Otherwise it polls every 50 ms, idling the main looper each time, and after 10
		// seconds fails with "timed out waiting for" and what.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
