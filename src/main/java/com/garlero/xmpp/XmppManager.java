package com.garlero.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.xmpp.content.FrsParseMeetingContentXml;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.ParseMessageContentXml;
import com.garlero.xmpp.ping.PingExtension;
import com.garlero.xmpp.ping.PingProvider;
import com.garlero.xmpp.utils.NetworkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * The app's XMPP client (smack 3.2.1): one connection at a time to XMPP_HOST:XMPP_PORT, logged in
 * as XmppConfiguration's user. Login results go to ThreadLogic (104, or 103 with the error code);
 * chats, presences, roster changes and friend requests go to DataLogic (205, 209, 210, 214).
 * Keep-alive and reconnection are the app's own threads, so smack's reconnection is off.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static XmppManager xmppManager;

	/** Set on logout; the keep-alive and reconnection threads end when they see it. */
	public static boolean isLogout = false;

	/**
	 * Volatile because connect() runs on worker threads while other threads read the field. Each
	 * reader copies it once to a local, so a concurrent connect can't swap it between the null
	 * check and its use.
	 */
	private volatile XmppConnectionAdapter connectionAdapter;
	/**
	 * Only read or written under this object's lock.
	 */
	private ReconnectionThread reconnectionThread;

	private XmppManager() {
		// Registered once per process, before any connection exists, so incoming ping IQs parse as
		// PingExtension for the check in addListeners.
		ProviderManager.getInstance().addIQProvider(PingExtension.ELEMENT,
				PingExtension.NAMESPACE, new PingProvider());
	}

	/**
	 * Synchronized so two threads calling first can't each build a manager and register the
	 * provider twice.
	 */
	public static synchronized XmppManager getXmppManager() {
		if (xmppManager == null) {
			xmppManager = new XmppManager();
		}
		return xmppManager;
	}

	/**
	 * May be null before the first connect().
	 */
	public XmppConnectionAdapter getConnectionAdapter() {
		return connectionAdapter;
	}

	/**
	 * Opens a new connection (not yet logged in) with the app's listeners on it.
	 */
	public boolean connect() {
		// The host doubles as the service name, the same domain addFriend puts in new JIDs.
		ConnectionConfiguration config = new ConnectionConfiguration(
				XmppConfiguration.XMPP_HOST, XmppConfiguration.XMPP_PORT,
				XmppConfiguration.XMPP_HOST);
		config.setSecurityMode(XmppConfiguration.useSecurityMode
				? ConnectionConfiguration.SecurityMode.enabled
				: ConnectionConfiguration.SecurityMode.disabled);
		config.setCompressionEnabled(XmppConfiguration.useCompression);
		config.setDebuggerEnabled(XmppConfiguration.debuggerEnabled);
		config.setReconnectionAllowed(false);
		// offline messages are fetched before the first presence (login)
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
		} catch (XMPPException e) {
			Log.e(LOGTAG, "connect failed: " + e);
			// connectionAdapter keeps the previous connection, if any, so a later doLogin tries
			// that one.
			return false;
		}
		// Listeners go on before the adapter is published, so nothing can log in on a connection
		// that would miss chats or presences.
		addListeners(connection);
		connectionAdapter = new XmppConnectionAdapter(connection);
		return true;
	}

	private void addListeners(final XMPPConnection connection) {
		Roster roster = connection.getRoster();
		// friend requests go to DataLogic, which accepts them or asks the user
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		roster.addRosterListener(new FriendsRosterListener(this));
		// FriendsChatListener hands the application's listener to every chat
		SsoundApplication.getApplication().chatMessageListener = new FriendsMessageListener();
		connection.getChatManager().addChatListener(new FriendsChatListener());
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				// The PacketTypeFilter passes only Presence packets, so the cast holds. Presence
				// types other than subscribe are ignored here.
				Presence presence = (Presence) packet;
				if (presence.getType() == Presence.Type.subscribe) {
					DataLogic.getInstance().sendMessageDeley(
							DataLogic.WHAT_ADD_FRIEND_SYSTEM_MESSAGE, presence.getFrom(), 0);
				}
			}
		}, new PacketTypeFilter(Presence.class));
		// the server's pings get a pong; the reply to ours clears the lost count
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				IQ iq = (IQ) packet;
				// createResultIQ answers with the request's id and swapped addresses.
				if (iq instanceof PingExtension && iq.getType() == IQ.Type.GET) {
					connection.sendPacket(IQ.createResultIQ(iq));
				} else if (iq.getType() == IQ.Type.RESULT
						&& iq.getPacketID().equals(XmppConfiguration.pingMsgId)) {
					// Only the reply whose id equals the last ping's id resets the count; other
					// results leave it unchanged.
					XmppConfiguration.lostPingPackegcount = 0;
				}
			}
		}, new PacketTypeFilter(IQ.class));
	}

	/**
	 * Logs in on the connection of the last connect(): ThreadLogic 104, or 103 with the error code.
	 */
	public void login() {
		// Cleared first, so keep-alive and reconnection threads started after this login keep
		// running.
		isLogout = false;
		int code = doLogin();
		if (code == 0) {
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS);
		} else {
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_FAILED,
					Integer.valueOf(code));
		}
	}

	/**
	 * Login after a reconnect; on success the reconnection thread stops and the lists reload.
	 */
	public void reLogin() {
		// A failed relogin sends nothing and leaves the reconnection thread running.
		if (doLogin() == 0) {
			// Same lock as startReconnectionThread, so the field can't be replaced between the
			// null check and halt().
			synchronized (this) {
				if (reconnectionThread != null) {
					reconnectionThread.halt();
				}
			}
			ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_RELOGIN_SUCCESS);
		}
	}

	/**
	 * Connects and logs in again with the account saved by the last login.
	 */
	public void reStart() {
		// Read before the thread starts, so the login uses the account saved at call time.
		XmppConfiguration.setUserName(PreferencesConfig.getUserNumber());
		XmppConfiguration.setPsd(PreferencesConfig.getUserPasswordMD5());
		// Network work runs off the caller's thread; Android refuses it on the main thread.
		new Thread() {
			public void run() {
				if (connect()) {
					login();
				} else {
					// Only a failed connect starts reconnection; a failed login only goes out as
					// message 103.
					startReconnectionThread();
				}
			}
		}.start();
	}

	/**
	 * 0 when logged in, else the XMPP error code (401 for a refused password).
	 */
	private int doLogin() {
		XmppConnectionAdapter adapter = connectionAdapter;
		if (adapter == null) {
			// Never connected gives the same 500 as a dropped connection, never 401.
			return 500;
		}
		XMPPConnection connection = adapter.getXMPPConnection();
		try {
			connection.login(XmppConfiguration.getUserName(),
					XmppConfiguration.getPassWord(), XmppConfiguration.XMPP_RESOURCE_NAME);
		} catch (XMPPException e) {
			Log.e(LOGTAG, "login failed: " + e);
			if (e.getXMPPError() != null) {
				return e.getXMPPError().getCode();
			}
			// a refused SASL login carries no error code: it is not-authorized
			String text = e.getMessage();
			// For example, "authentication failed" gives 401; a null message gives 500.
			return text != null && text.contains("authentication") ? 401 : 500;
		} catch (IllegalStateException e) { // not connected
			return 500;
		}
		try {
			// A failure here doesn't fail the login: the presence below is still sent and 0
			// returned.
			XmppOfflineMessages.handleOfflineMessages(connection);
		} catch (XMPPException e) {
			Log.e(LOGTAG, "offline messages: " + e);
		}
		Presence presence = new Presence(Presence.Type.available);
		// Network type and mood are joined with no separator.
		presence.setStatus(NetworkType.getNetworkType(SsoundApplication.getApplication())
				+ PreferencesConfig.getUserMood());
		connection.sendPacket(presence);
		return 0;
	}

	public void disconnect() {
		XmppConnectionAdapter adapter = connectionAdapter;
		// The adapter stays set, so afterwards isConnectionValid reads false and the getters below
		// return null, empty or unavailable.
		if (adapter != null && adapter.getXMPPConnection().isConnected()) {
			adapter.getXMPPConnection().disconnect();
		}
	}

	public synchronized void startReconnectionThread() {
		// A Thread can't be started twice, so a finished one is replaced. A live one is kept, so
		// at most one runs.
		if (reconnectionThread == null || !reconnectionThread.isAlive()) {
			reconnectionThread = new ReconnectionThread(this);
			reconnectionThread.setName("XmppReconnectionThread");
			reconnectionThread.start();
		}
	}

	/**
	 * The roster of the logged-in connection, else null.
	 */
	private Roster getRoster() {
		XmppConnectionAdapter adapter = connectionAdapter;
		// Roster data only counts on a logged-in connection; before that, callers see null.
		if (adapter == null || !adapter.isConnectionValid()) {
			return null;
		}
		return adapter.getXMPPConnection().getRoster();
	}

	public RosterEntry getRosterEntry(String user) {
		Roster roster = getRoster();
		return roster == null ? null : roster.getEntry(user);
	}

	/**
	 * Never null: without a connection the user counts as unavailable.
	 */
	public Presence getUserPresence(String jid) {
		Roster roster = getRoster();
		return roster == null ? new Presence(Presence.Type.unavailable) : roster.getPresence(jid);
	}

	/**
	 * The friends (mutual subscriptions) of the roster; empty when not logged in.
	 */
	public ArrayList<ContactEntity> getXmppContacts() {
		ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
		Roster roster = getRoster();
		if (roster == null) {
			return contacts;
		}
		for (RosterEntry listed : roster.getEntries()) {
			// smack's list may keep an entry as it was before an update; getEntry has it now
			RosterEntry entry = roster.getEntry(listed.getUser());
			// Only mutual subscriptions are friends; one-way and pending entries are skipped.
			if (entry.getType() != RosterPacket.ItemType.both) {
				continue;
			}
			// parseName keeps the part before "@", so "1001@host/res" gives "1001", which also
			// serves as the phone.
			String user = StringUtils.parseName(entry.getUser());
			ContactEntity contact = new ContactEntity(ContactEntity.TYPE_XMPP);
			contact.setXmppUrl(entry.getUser());
			contact.setUser(user);
			contact.setPhone(user);
			contact.setName(TextUtils.isEmpty(entry.getName()) ? user : entry.getName());
			contact.setUserStatus(ContactEntity.BUDDY);
			Presence presence = roster.getPresence(entry.getUser());
			contact.setOnline(presence.isAvailable());
			// The status is copied only when available; offline contacts keep ContactEntity's
			// default mood.
			if (presence.isAvailable()) {
				contact.setNetMood(presence.getStatus());
			}
			contacts.add(contact);
		}
		return contacts;
	}

	/**
	 * Asks user (without domain) for a mutual subscription.
	 */
	public void addFriend(String user) {
		Roster roster = getRoster();
		if (roster == null) {
			return;
		}
		try {
			// Null groups puts the entry in no group; the nickname is the bare user.
			roster.createEntry(user + "@" + XmppConfiguration.XMPP_HOST, user, null);
		} catch (XMPPException e) {
			Log.e(LOGTAG, "addFriend failed: " + e);
		}
	}

	/**
	 * Sends body as a chat message; the packet id, or "" when not logged in.
	 */
	public String sendChat2(String toJid, String body) {
		XmppConnectionAdapter adapter = connectionAdapter;
		if (adapter == null || !adapter.isConnectionValid()) {
			return "";
		}
		Message message = new Message(toJid, Message.Type.chat);
		message.setBody(body);
		adapter.getXMPPConnection().sendPacket(message);
		// smack gives every sent packet an id, so "" alone means nothing was sent.
		return message.getPacketID();
	}

	public boolean sendChat(String toJid, String body) {
		return !TextUtils.isEmpty(sendChat2(toJid, body));
	}

	/**
	 * A received message as DataLogic 205 carries it: plain text, or a cvttmessage (SMS, voice, or
	 * with MSG_NORMAL a meeting invitation). Null for errors, empty bodies and SMS reports. The
	 * buddy phone is the sender's user without the SMS gateway's "950130" prefix.
	 */
	public FrsChatEntity parseChatMessage(Message message) {
		String body = message.getBody();
		if (message.getType() == Message.Type.error || TextUtils.isEmpty(body)) {
			return null;
		}
		String user = StringUtils.parseName(message.getFrom());
		long time = System.currentTimeMillis();
		// Any body containing "cvttmessage" goes to the parser; a null result shows the body as
		// plain text.
		MessageContent content = body.indexOf("cvttmessage") >= 0
				? new ParseMessageContentXml(body).getContentXml() : null;
		FrsChatEntity entity;
		if (content == null) {
			entity = new FrsChatEntity(time, user, FrsChatEntity.MESSAGE_FROM, body);
		} else if (MessageContent.MSG_TYPE_NORMAL.equals(content.getType())) {
			entity = new FrsChatEntity(time, user, FrsChatEntity.MESSAGE_FROM,
					new FrsParseMeetingContentXml(body).getContentXml());
		} else if (MessageContent.MSG_TYPE_SMS.equals(content.getType())) {
			entity = new FrsChatEntity(time, user, FrsChatEntity.MESSAGE_SMS_FROM,
					content.getContent());
		} else if (MessageContent.MSG_TYPE_AUDIO.equals(content.getType())) {
			// For example, an audio time of 12 is shown as "12s ".
			entity = new FrsChatEntity(time, user, FrsChatEntity.MESSAGE_SPEAK_FROM,
					content.getAudioTime() + "s ");
			// The file name is sender and receive time, e.g. "1001_1700000000000.amr". A failed
			// save leaves the audio URI null.
			entity.setAudioUri(saveAudio(user + "_" + time, content.getAttachment()));
		} else if (MessageContent.MSG_TYPE_SMS_REPORT.equals(content.getType())) {
			// Delivery reports make no chat entry.
			return null;
		} else {
			entity = new FrsChatEntity(time, user, FrsChatEntity.MESSAGE_FROM,
					content.getContent());
		}
		// For example, "950130555" becomes "555"; other users are their own phone.
		entity.setBuddyPhone(user.startsWith("950130") ? user.substring(6) : user);
		return entity;
	}

	/**
	 * Writes a voice message's base64 AMR into the app's audio folder; the file's path, or null.
	 */
	private static String saveAudio(String name, String base64) {
		File file = new File(PublicUtil.getAudioDirFile(), name + ".amr");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The stream is closed even if the write throws; any IOException gives null.
				out.write(StringUtils.decodeBase64(base64));
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			Log.e(LOGTAG, "audio not saved: " + e);
			return null;
		}
	}

	/**
	 * The user's vCard, or null when it can't be had.
	 */
	private VCard loadVCard(String jid) {
		XmppConnectionAdapter adapter = connectionAdapter;
		if (adapter == null || !adapter.isConnectionValid()) {
			return null;
		}
		VCard vCard = new VCard();
		try {
			vCard.load(adapter.getXMPPConnection(), jid);
		} catch (XMPPException e) {
			// A vCard that can't be loaded reads the same as no connection: null.
			return null;
		}
		return vCard;
	}

	/**
	 * Fills nickname and photo from the entity's vCard.
	 */
	public void updateXmppInfo(ContactEntity entity) {
		VCard vCard = loadVCard(entity.getXmppUrl());
		if (vCard != null) {
			entity.setXmppNickname(vCard.getNickName());
			entity.setFriendphoto(vCard.getAvatar());
		}
	}

	public ContactEntity getUserContactEntity(String jid) {
		ContactEntity entity = new ContactEntity(ContactEntity.TYPE_XMPP);
		entity.setXmppUrl(jid);
		// Here user is the full JID, unlike getXmppContacts, which stores the name without the
		// domain.
		entity.setUser(jid);
		updateXmppInfo(entity);
		return entity;
	}

	/**
	 * Saves nickname and avatar (base64) in the own vCard and sends mood as the presence status;
	 * a null value stays unchanged.
	 */
	public boolean setNicknameAvatarMood(String nickname, String avatar, String mood) {
		XmppConnectionAdapter adapter = connectionAdapter;
		if (adapter == null || !adapter.isConnectionValid()) {
			return false;
		}
		XMPPConnection connection = adapter.getXMPPConnection();
		// A mood-only change skips the vCard load and save.
		if (nickname != null || avatar != null) {
			VCard vCard = new VCard();
			try {
				// Loaded first, so saving keeps the fields not changed here.
				vCard.load(connection);
			} catch (XMPPException e) {
				// none saved yet
			}
			if (nickname != null) {
				vCard.setNickName(nickname);
			}
			if (avatar != null) {
				vCard.setAvatar(StringUtils.decodeBase64(avatar));
			}
			try {
				vCard.save(connection);
			} catch (XMPPException e) {
				Log.e(LOGTAG, "vCard not saved: " + e);
				return false;
			}
		}
		if (mood != null) {
			// Unlike the login presence, this status carries the mood alone, without the network
			// type.
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus(mood);
			connection.sendPacket(presence);
		}
		// True also when all three are null and nothing was sent.
		return true;
	}
}
