/*
 * Keeps the app's shared contact, roster, conversation and meeting data on one background handler
 * thread. The constructor starts that thread and registers the singleton. handleLogicMessage then
 * serves each message code by loading, merging or updating the static lists and pushing copies to
 * listeners through notifyDataEvent. The lists load lazily in the get methods, which set ready
 * flags that the lookups check first. Merging links address-book entries to roster entries by
 * phone or user name, and a daily job uploads contacts and befriends the users the server matches.
 * Conversation unread counts are kept in step with the application's new-message total.
 */
package com.garlero.ssound.observer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.ContactTools;
import com.garlero.common.HttpInterface;
import com.garlero.common.PublicUtil;
import com.garlero.common.Util;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.activitys.SsContactActivity;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.ChatHistoryEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.entity.MeetintReturnEntity;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.xml.Respone;
import com.garlero.ssound.xml.ResponeResult;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.http.ParseXmppWebservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener bookkeeping, notifyDataEvent and the mHandler field assigned in the constructor come
 * from DataObservable.
 */
public class DataLogic extends DataObservable {

	private static final String TAG = "DataLogic";
	
	private static DataLogic mDataLogic;

	/**
	 * Single worker thread named after the class. Every message for handleLogicMessage and every
	 * runnable posted to mHandler runs here, one at a time, in queue order.
	 */
	private final HandlerThread mHandlerThread=new HandlerThread(getClass().getSimpleName());

	/**
	 * Sorted address-book contacts, loaded by getLocalContacts; onUserLogout does not clear them.
	 */
	private static ArrayList<ContactEntity> mLocalContacts=new ArrayList<ContactEntity>();
	/**
	 * The address book without the user's own number, built by getContactList. Its entries are the
	 * same objects as in mLocalContacts, so field changes made by a merge show in both lists.
	 */
	private static ArrayList<ContactEntity> mContactList=new ArrayList<ContactEntity>(512);
	/**
	 * Built once by getContactListWithoutXmppFriends; onUserLogout does not clear it.
	 */
	private static ArrayList<ContactEntity> mContactListWithoutXmppFriends=new ArrayList<ContactEntity>();
	/**
	 * Live XMPP roster. getXmppList replaces this object with XmppManager's list on the first
	 * fetch, so the capacity given here does not last.
	 */
	private static ArrayList<ContactEntity> mXmppList=new ArrayList<ContactEntity>(64);
	/**
	 * Roster cached in the database. getCacheXmppList reads it once per login, and
	 * notifyUpdateXmppList sends it while the live roster is empty.
	 */
	private static ArrayList<ContactEntity> mCacheXmppList=new ArrayList<ContactEntity>(512);
	/**
	 * Conversations, newest at index 0. The sum of their unread counts is kept in step with the
	 * application's new-message total.
	 */
	private static ArrayList<ChatHistoryEntity> mSessionList=new ArrayList<ChatHistoryEntity>(8);

	/**
	 * Filled by getMatchedUsers from the web service reply; mergeXmppContacts sets it to null once
	 * it has been used.
	 */
	private ArrayList<ContactEntity> mResultList;// 联系人结果集

	/**
	 * Ready flags. The lookups return null while their flag is false. onUserLogout resets every
	 * flag except localContactsLoaded.
	 */
	private boolean localContactsLoaded;
	private boolean cacheXmppListLoaded;
	private boolean mContactListReady;
	private boolean mXmppListReady;

	/**
	 * Source that sortLocalContacts rebuilds mLocalContacts from.
	 */
	private HashMap<String, ArrayList<ContactEntity>> mSubContactMap=new HashMap<String, ArrayList<ContactEntity>>();

	//HashMap <用户手机号, 邀请次数>
	private static HashMap<String, Integer> mContactInvitationCountsMap = new HashMap<String, Integer>();
	public static HashMap<String, Integer> getContactInvitationCountsMap() { return mContactInvitationCountsMap; }
	public static void setContactInvitationCountsMap(HashMap<String, Integer> map) { mContactInvitationCountsMap = map; }
	public static String hashMapFileName = "invitationCountMap.obj";
	public static File hashMapFile;
	public static File dirPath;
	public static ArrayList<ContactEntity> savedXmppContactList = new ArrayList<ContactEntity>();
	public static ArrayList<ContactEntity> savedContactList = new ArrayList<ContactEntity>();

	/**
	 * Message codes for msg.what. A code with a case in handleLogicMessage is processed on the
	 * logic thread. Any other code, such as the UI adapter codes, is passed to listeners unchanged
	 * by the default branch.
	 */
	public final static int WHAT_GET_USER_PORTRAIT=100;//查询用户头像
	public final static int WHAT_GET_CONTACT_PORTRAIT=101;//查询联系人头像(下载联系人头像,并保存)
	public final static int WHAT_STROAGE_CONTACT_LIST=102;//保存联系人列表
	public final static int WHAT_UPDATE_XMPP_LIST=103;// 更新xmpp好友列表
	public final static int WHAT_PUT_MESSAGE_TO_DB=104;//消息记录保存到数据库
	public final static int WHAT_SORT_CONTACT_LIST=105;//对联系人进行排序
	public final static int WHAT_INIT_CONTACT_LIST=106;//初化联系人列表
	public final static int WHAT_UPDATA_CALLLOG_LIST=107;//向服务器传送calllogs
	public final static int WHAT_UPDATE_AUDIO_MARKREAD=108;//设置已读点
	public final static int WHAT_CLEAR_SESSION_LIST=109;//清空session列表
	public final static int WHAT_CLEAR_CALLLOG_LIST=110;
	public final static int WHAT_ADD_NATIVE_CONTACT=111;//添加手机联系人
	public final static int WHAT_LOAD_LOCAL_CONTACTS=112;
	public final static int WHAT_SORT_LOCAL_CONTACTS=113;
	public final static int WHAT_LOAD_USER_DATA=114;	
	public final static int WHAT_MATCH_MERGE_CONTACTS=115;
	public final static int WHAT_MERGE_ALLCONTACTS=116;
	
	public final static int WHAT_SEND_MESSAGE_REPORT=117;//发信传输状态报告(已读/未读)

	public final static int WHAT_SEND_MESSAGE=200;//发信
	public final static int WHAT_UPDATE_CHAT=201;

	public final static int WHAT_UI_UPDATE_CALL_LOG_ADAPTER=202;
	public final static int WHAT_UI_UPDATE_ALL_CALL_LOG_ADAPTER=203;


	public final static int WHAT_UPDATE_CONTACT_LIST=204;
	public final static int WHAT_REVEIVE_NEW_MESSAGE=205;// 收到新消息
	public final static int WHAT_RESET_NEW_MESSAGE=206;// 重置新消息数
	public final static int WHAT_DELETE_SESSION=207;// 删除聊天记录
	public final static int WHAT_UI_SET_USER_INFO=208;// 设置个人资料
	public final static int WHAT_PRESENCE_CHANGED=209;// presence变化通知

	public final static int WHAT_ADD_XMPP_FRIEND=210;//添加联系人
	public final static int WHAT_SEND_AUDIO_MESSAGE=211;

	public final static int WHAT_UI_ADD_CALL_LOG_ADAPTER=212;
	public final static int WHAT_POST_FRIEND_CONTACT=213;// 添加联系人
	public final static int WHAT_ADD_FRIEND_SYSTEM_MESSAGE=214;// 请求添加好友系统消息
	public final static int WHAT_DEL_XMPP_FRIEND=215;

	public final static int WHAT_PRESENCE_FRIST_CHANGED=217; //通知好友在线状态通知
	public final static int WHAT_UPDATE_ADDCONTACTLIST_ADD=218;
	public final static int WHAT_UPDATE_ADDCONTACTLIST=219;

	//meeting
	public final static int WHAT_MEETING_ATT_ONERROR=220;//AttendMeetingRunnable错误
	public final static int WHAT_MEETING_ATT_ONCOMPLETE=221;//AttendMeetingRunnable Success
	public final static int WHAT_MEETING_CREATE=222;//创建会议
	public final static int WHAT_MEETING_CREATE_SUCCESS=223;//创建会议成功
	public final static int WHAT_MEETING_CREATE_ERROR=224;//创建会议错误
	public final static int WHAT_MEETING_ADD_ME=225;//新人加入成功
	public final static int WHAT_MEETING_ADD_THEM=226;//其他人加入成功
	public final static int WHAT_MEETING_ADD_ERROR=227;//加入会议失败
	public final static int WHAT_MEETING_MIC=228;//mic	
	public final static int WHAT_MEETING_INIT=229;
	public final static int WHAT_MEETING_QUIT=230;//退出会议
	public final static int WHAT_MEETING_LEAVE_ME=231;//自己离开会议
	public final static int WHAT_MEETING_LEAVE_THME=232;//别人离开会议
	public final static int WHAT_MEETING_CLOSE_SUCCESS=233;//关闭会议成功
	public final static int WHAT_MEETING_CLOSE_ERROR=234;//关闭会议失败
	public final static int WHAT_MEETING_UPDATACALLLOGS=235;//更新callLogs
	public final static int WHAT_MEETING_DELETECALLLOG=236;//删除CalllogRunnble一条Calllog
	public final static int WHAT_MEETING_ALL_DELETECALLLOGS=237;//删除CalllogRunnble全部Calllog
	public final static int WHAT_MEETING_NETWORK_ERROR=238;
	//xmpp
	public final static int WHAT_UPDATA_XMPP_VCARD=239;//更新Xmpp VCard数据到服务器
	public final static int WHAT_UPDATA_FRIEND_HEAD=240;

	//ssound
	public final static int WHAT_RELOGIN_SUCCESS=118;//ssound登录成功

	public final static int WHAT_RECORD_AUDIO_ERROR=2180;

	/**
	 * Upload batch sizes: getMatchedUsers sends contacts 100 at a time, and matchCallLogs sends
	 * call logs 10 at a time.
	 */
	private static final int mCount=100;//联系人上传个数
	private static final int mCountCallLogs = 10;//CallLogs上传个数

	/**
	 * The thread must be started before its looper is taken, because HandlerThread.getLooper
	 * returns null for a thread that is not running. The last instance constructed becomes the one
	 * getInstance returns.
	 */
	public DataLogic () {
		mHandlerThread.start();
		mHandler=new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// An exception thrown by any case is caught and logged here, so one bad message
				// does not stop the thread from serving later ones.
				try {
					if (PreferencesConfig.LOG_ENABLE) {
						Log.d(TAG, "handleMessage what = " + msg.what);
					}
					handleLogicMessage(msg);
				} catch (Exception e) {
					Log.e(e.getMessage(), "DataLogic mHandler msg.what : "
							+ msg.what + " ====" + e.toString());
				}
			}

		};
		mDataLogic = DataLogic.this;

		// 标志位
		localContactsLoaded = false;
		cacheXmppListLoaded = false;
		mContactListReady = false;
		mXmppListReady = false;
	}

	/**
	 * Returns null until the constructor has run.
	 */
	public static DataLogic getInstance() {
		return mDataLogic;
	}

	/**
	 * A new listener is sent the current lists at once, so it does not wait for the next change.
	 */
	@Override
	public void addListener(DataEventListener l) {
		super.addListener(l);
		pushDataWhenAddListener(l);
	}

	/**
	 * Only a listener whose class has SsContactActivity's simple name gets data. With a non-empty
	 * cache it first sees the cached roster and then, one second later on the logic thread, the
	 * live roster as it stands then; otherwise it gets the live roster directly. The contact list
	 * sent is the full list once it is ready, and the raw address book before that. These are the
	 * shared lists themselves, not copies.
	 */
	private void pushDataWhenAddListener(DataEventListener listener){
		if(listener.getClass().getSimpleName().equals(SsContactActivity.class.getSimpleName())){
			if(mCacheXmppList!=null&&mCacheXmppList.size()>=1){
				notifyDataEvent(WHAT_UPDATE_XMPP_LIST, mCacheXmppList);
				//延迟更新
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						notifyDataEvent(WHAT_UPDATE_XMPP_LIST, mXmppList);
					}
				}, 1000);
			}else{
				notifyDataEvent(WHAT_UPDATE_XMPP_LIST, mXmppList);
			}
			if(getInstance().isContactListReady()){
				notifyDataEvent(WHAT_UPDATE_CONTACT_LIST, mContactList);
			}else{
				notifyDataEvent(WHAT_UPDATE_CONTACT_LIST, mLocalContacts);
			}
		}
	}

	/**
	 * Once the thread quits its looper ends, so messages sent after this are not handled.
	 */
	public void quitLogic() {
		clearListener();
		mHandlerThread.quit();
	}

	/**
	 * Clears the per-user lists and ready flags and removes a pending daily upload from the queue.
	 * The local contacts and mContactListWithoutXmppFriends are left as they are.
	 */
	public void onUserLogout() {
		if (mAddContactList != null)
			mAddContactList.clear();
		if (mContactList != null)
			mContactList.clear();
		if (mXmppList != null)
			mXmppList.clear();
		if (mSessionList != null)
			mSessionList.clear();
		if (mResultList != null)
			mResultList.clear();
		if (mCacheXmppList != null)
			mCacheXmppList.clear();

		// 标志位
		cacheXmppListLoaded = false;
		mContactListReady = false;
		mXmppListReady = false;

		mHandler.removeMessages(WHAT_MATCH_MERGE_CONTACTS);
	}

	/**
	 * Runs on the logic thread. The type of msg.obj depends on msg.what and is cast without a
	 * check.
	 */
	public void handleLogicMessage(Message msg) {
		switch (msg.what) {
		case WHAT_GET_CONTACT_PORTRAIT:
			getContactPortrait((ContactEntity) msg.obj);
			break;
		// A meeting record (212 also tells of calls) goes into the meeting history, which is then
		// synchronised with the web service (235).
		case WHAT_UI_ADD_CALL_LOG_ADAPTER:
			if (msg.obj instanceof FrsChatEntity) {
				DbHelper.getInstance().putFrsCallLog(toFrsCallLog((FrsChatEntity) msg.obj));
				sendMessage(WHAT_MEETING_UPDATACALLLOGS, getFrsCallLogList());
			}
			// The record goes to listeners whatever its type.
			notifyDataEvent(msg.what, msg.obj);
			break;
		case WHAT_POST_FRIEND_CONTACT:
			break;
		// The order matters: the roster is reloaded before mergeAllContacts, so the merge works on
		// fresh roster entries.
		case WHAT_UPDATE_XMPP_LIST:
			// 第一步
			reloadXmppList();

			// 第二步
			mergeAllContacts();// 合并通讯录和xmpp好友
			break;
		// There is no break here. After listeners are told, control falls through into
		// WHAT_PUT_MESSAGE_TO_DB, so the audio message is also stored and moves its conversation
		// to the top.
		case WHAT_SEND_AUDIO_MESSAGE:
			//执行发音频信息回调
			notifyDataEvent(msg.what, msg.obj);
			// 继续保存到数据库
		case WHAT_PUT_MESSAGE_TO_DB:
			if (msg.obj != null) {
				DbHelper.getInstance().putMessage((FrsChatEntity) msg.obj);
				// a sent message moves its conversation to the top, with nothing unread
				updateSessionList(toSession((FrsChatEntity) msg.obj, 0));
			}
			break;

		case WHAT_UPDATE_AUDIO_MARKREAD:
			// The read mark is written to the database before listeners are told.
			FrsChatEntity message = (FrsChatEntity) msg.obj;
			DbHelper.getInstance().updateMessageMarkread(message);
			notifyDataEvent(WHAT_UPDATE_AUDIO_MARKREAD, message);
			break;

		// Emptying the sessions also sets the application unread total to zero, which keeps the
		// two in step.
		case WHAT_CLEAR_SESSION_LIST:
			mSessionList.clear();
			SsoundApplication.getApplication().setNewMessageCount(0);
			notifyDataEvent(WHAT_CLEAR_SESSION_LIST, null);
			break;

			//把是本地联系人的联系人上传给好友服务器
		case WHAT_ADD_NATIVE_CONTACT:
			if (msg.obj != null) {
				String username = PreferencesConfig.getString(PreferencesConfig.CONFIG_USER_NUMBER,"");
				ArrayList<ContactEntity> mLocalContactList=(ArrayList<ContactEntity>) msg.obj;
				for(ContactEntity c:mLocalContactList){
					//查找插入位置
					int idex = Collections.binarySearch(mLocalContacts,c,ContactTools.mAddressComparator);
					// When the contact is absent, binarySearch returns -(insertion point)-1; for
					// example -3 becomes index 2. When an equal contact is already there, its
					// index is used and the new contact goes in front of it. This relies on both
					// lists already being sorted by mAddressComparator.
					if(idex<0){
						idex=-idex-1;
					}
					mLocalContacts.add(idex, c);
					//查找插入位置
					int idex2 = Collections.binarySearch(mContactList,c,ContactTools.mAddressComparator);
					if(idex2<0){
						idex2=-idex2-1;
					}
					mContactList.add(idex2, c);
					//上传
					if(!matchLocalContact(c)){
						// A contact not linked to a roster entry is uploaded as the user's friend,
						// unless its phone starts with 9501378. With friend recommendation off,
						// matchLocalContact returns true, so nothing is uploaded.
						if(!c.getPhone().startsWith("9501378")){
							PanInterfaceController.getInstance().uploadXmppFriend(username,c.getValidPhone());
						}else{
							continue;
						}
					}
				}
				//更新通讯录列表
				notifyUpdateContactList();
			}
			break;
		// The address book is shown first. Listeners then receive the cached roster under this
		// same code.
		case WHAT_LOAD_LOCAL_CONTACTS:
			getLocalContacts();
			notifyUpdateLocalContacts();
			//本地联系人读取完毕，更新缓存的xmpp好友列表
			notifyDataEvent(WHAT_LOAD_LOCAL_CONTACTS,getCacheXmppList());
			break;
			
		// The half-second sleep holds up the logic thread and every message queued behind it. The
		// cache is read first, which also sets mXmppListReady. Then the live roster and the
		// contact list are loaded; building the contact list queues WHAT_UPDATA_FRIEND_HEAD. The
		// sessions are read last.
		case WHAT_LOAD_USER_DATA:
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getCacheXmppList();
			getXmppList();
			getContactList();
			notifyUpdateContactList();
			getSessionList();
			break;
		case WHAT_MATCH_MERGE_CONTACTS:
			// getMatchedUsers fills mResultList and mergeXmppContacts consumes it, so the two must
			// run in this order. onUserLogout cancels the self-scheduled repeat through
			// removeMessages.
			getMatchedUsers();
			mergeXmppContacts();
			//发送到目标Activity
			mergeAllContacts();
			//每天24小时执行一次上传
			sendMessageDeley(WHAT_MATCH_MERGE_CONTACTS, null, 1000*60*60*24);
			break;
		case WHAT_RELOGIN_SUCCESS:
			//匹配本地和api服务器
			reloadXmppList();
			//合并重连本地和api服务器数据
			mergeAllContacts();//合并通讯录和xmpp好友
			break;

		case WHAT_UPDATE_CHAT:
			if (msg.obj != null) {
				updateSessionList((ChatHistoryEntity)msg.obj);
			}
			break;

		case WHAT_REVEIVE_NEW_MESSAGE:
			if (msg.obj != null) {
				receiveNewMessage((FrsChatEntity) msg.obj);

				if (SsoundApplication.isPlaySound) {
					Log.i(TAG, "WHAT_REVEIVE_NEW_MESSAGE");
				}

			}

			break;
		case WHAT_RESET_NEW_MESSAGE:
			if (msg.obj != null) {
				resetMessageCount((String) msg.obj);
			}
			break;
		case WHAT_DELETE_SESSION:
			if (msg.obj != null) {
				deleteSession((String) msg.obj);
			}
			break;
			// xmpp roster更新优化之后的处理机制
		case WHAT_PRESENCE_CHANGED:
			// roster变化 --> Presence变化 --> 通讯录列表变化

			/**
			 *  代码隐患
			 *  如果xmpp.presences在调用getXmppContacts以后收到变化，这里将可能遭遇并发问题
			 */
			if (mXmppListReady) {
				Presence presence = (Presence) msg.obj;
				// Nothing happens before the roster is ready. The sender's bare user is matched
				// against the roster with isMatched and against the contact list by exact
				// equality. Only the first hit in each list is updated, and the status text is
				// taken only when the presence is available.
				String user = Util.getXmppUser(presence.getFrom());
				if (!TextUtils.isEmpty(user)) {
					if (XmppConfiguration.debuggerEnabled)
						Log.i(TAG, "WHAT_PRESENCE_CHANGED : user="+user);

					// 本地在线列表
					for (ContactEntity entity : mXmppList) {
						if (entity.isMatched(user)) {
							if (XmppConfiguration.debuggerEnabled)
								Log.i(TAG, "WHAT_PRESENCE_CHANGED : match user:" + entity.getUser());
							entity.setOnline(presence.isAvailable());
							if (presence.isAvailable())
								entity.setNetMood(presence.getStatus());
							break;
						}
					}

					// 根据需要全部刷新
					for (ContactEntity entity : mContactList) {
						if (user.equals(entity.getUser())) {
							entity.setOnline(presence.isAvailable());
							if (presence.isAvailable())
								entity.setNetMood(presence.getStatus());
							break;
						}
					}

					// The roster is sorted again because an online state changed. The contacts go
					// out through notifyUpdateLocalContacts, which falls back to the address book
					// until the contact list is ready.
					ContactTools.sortXmppContacts(mXmppList);

					notifyUpdateLocalContacts();
					notifyDataEvent(WHAT_PRESENCE_CHANGED, msg.obj);
					notifyUpdateXmppList();

				}
			}
			break;

		case WHAT_ADD_XMPP_FRIEND:
			if(msg.obj!=null){
				String strUser=(String) msg.obj;
				addXmppBuddy(strUser);
			}
			break;
		case WHAT_ADD_FRIEND_SYSTEM_MESSAGE:
			if (msg.obj != null) {//添加联系人对方不同意后，显示系统信息
				String strUser = (String) msg.obj;
				addBuddyResponse(strUser);
			}
			break;
		case WHAT_DEL_XMPP_FRIEND:
			// Removes only the first roster entry whose user equals the id exactly. Listeners get
			// the live roster, not a copy.
			String deleteUid=(String)msg.obj;
			for(int i=0;i<mXmppList.size();i++){
				if(mXmppList.get(i).getUser().equals(deleteUid)) {
					mXmppList.remove(i);
					break;
				}
			}
			//联系人列表改变
			notifyDataEvent(WHAT_DEL_XMPP_FRIEND, mXmppList);
			break;
		case WHAT_PRESENCE_FRIST_CHANGED:
			// Works like WHAT_PRESENCE_CHANGED, but from a ContactEntity that carries online
			// state, mood and network status, and without waiting for the roster to be ready. The
			// mood goes into the cache-mood field, and only when the contact is online.
			ContactEntity contactMsg=(ContactEntity)msg.obj;
			for(ContactEntity contact:mXmppList){
				if(contactMsg.getUser().equals(contact.getUser())){
					contact.setOnline(contactMsg.isOnline());
					if(contactMsg.isOnline()){
						contact.setCacheMood(contactMsg.getMood());
					}
					contact.setNetWorkstatus(contactMsg.getNetWorkstatus());
					break;
				}
			}
			for(ContactEntity contact:mContactList){
				if(contactMsg.getUser().equals(contact.getUser())){
					contact.setOnline(contactMsg.isOnline());
					if(contactMsg.isOnline()){
						contact.setCacheMood(contactMsg.getMood());
					}
					contact.setNetWorkstatus(contactMsg.getNetWorkstatus());
					break;
				}
			}
			ContactTools.sortXmppContacts(mXmppList);

			notifyUpdateContactList();
			notifyDataEvent(WHAT_PRESENCE_FRIST_CHANGED, msg.obj);
			notifyUpdateXmppList();

			break;
			//会议///////////////////////////////////////////////////////////////////////////
		case WHAT_MEETING_ATT_ONERROR:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_ATT_ONERROR");
			}
			break;
		case WHAT_MEETING_ATT_ONCOMPLETE:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_ATT_ONCOMPLETE");
			}
			break;
		case WHAT_MEETING_CREATE:
			break;
		// The reply string is parsed as JSON, and only its conf_id field is passed on to
		// listeners.
		case WHAT_MEETING_CREATE_SUCCESS:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_CREATE_SUCCESS");

				JSONObject json = null;
				try {
					json = new JSONObject((String) msg.obj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				//跳转到MeetingActivity
				notifyDataEvent(WHAT_MEETING_CREATE_SUCCESS, json.optString("conf_id"));
			}
			break;
		case WHAT_MEETING_CREATE_ERROR:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_CREATE_ERROR");
				notifyDataEvent(WHAT_MEETING_CREATE_ERROR, msg.obj);
			}
			break;
		case WHAT_MEETING_ADD_ME:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_ADD_ME");
				notifyDataEvent(WHAT_MEETING_ADD_ME, msg.obj);
			}
			break;
		case WHAT_MEETING_ADD_THEM:
			if(msg.obj != null){
				MeetintReturnEntity returnE =(MeetintReturnEntity) msg.obj;
				Log.i(TAG, returnE.getUserPhone()+"==========="+"WHAT_MEETING_ADD_THEM");
				notifyDataEvent(WHAT_MEETING_ADD_THEM, msg.obj);
			}
			break;
		case WHAT_MEETING_ADD_ERROR:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_ADD_ERROR");
				notifyDataEvent(WHAT_MEETING_ADD_ERROR, msg.obj);
			}
			break;
		case WHAT_MEETING_MIC:
			// msg.obj must be a non-null Boolean here; the other meeting codes skip a null obj
			// instead.
			String micStatus = ((Boolean) msg.obj).booleanValue()?"MIC已打开":"MIC已关闭";
			Log.i(TAG, micStatus+"WHAT_MEETING_MIC");
			notifyDataEvent(WHAT_MEETING_MIC, msg.obj);

			break;
		case WHAT_MEETING_INIT:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_INIT");
			}
			break;
		case WHAT_MEETING_QUIT:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_QUIT");
				notifyDataEvent(WHAT_MEETING_QUIT, msg.obj);
			}
			break;
		case WHAT_MEETING_LEAVE_ME:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_LEAVE_ME");
			}
			break;
		case WHAT_MEETING_LEAVE_THME:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_LEAVE_THME");
				notifyDataEvent(WHAT_MEETING_LEAVE_THME, msg.obj);
			}
			break;
		case WHAT_MEETING_CLOSE_SUCCESS:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_CLOSE_SUCCESS");
				notifyDataEvent(WHAT_MEETING_CLOSE_SUCCESS, msg.obj);
			}
			break;
		case WHAT_MEETING_CLOSE_ERROR:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_CLOSE_ERROR");
				notifyDataEvent(WHAT_MEETING_CLOSE_ERROR, msg.obj);
			}
			break;
		// Uploads the given meeting history in batches, synchronously on the logic thread.
		case WHAT_MEETING_UPDATACALLLOGS:
			if(msg.obj != null){
				matchCallLogs((ArrayList<FrsCallLogsEntity>)msg.obj);
				Log.i(TAG, "WHAT_MEETING_UPDATACALLLOGS");
			}
			break;
		// A synchronous network call on the logic thread. msg.obj is replaced with the server's
		// response code, or with 1002 when no response could be parsed, and that value is what
		// listeners receive.
		case WHAT_MEETING_DELETECALLLOG:
			if(msg.obj != null){
				Log.i(TAG, "WHAT_MEETING_DELETECALLLOG");
				FrsCallLogsEntity calllog = (FrsCallLogsEntity) msg.obj;
				Respone result = null;
				try {
					String resultMsg = PanInterfaceController.getInstance().sendDeleteCallLogReportInterface(PreferencesConfig.getUserNumber(),calllog.getMeetingId(),calllog.getDate());
					ResponeResult resultRes = new ResponeResult(resultMsg);
					result = resultRes.getRsp();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result!=null){
					msg.obj =result.getCode();
				}else{
					msg.obj =1002;
				}
				notifyDataEvent(WHAT_MEETING_DELETECALLLOG, msg.obj);
			}
			break;
		// Same pattern for deleting every call log, with 1004 used when no response is parsed. The
		// obj passed in only has to be non-null.
		case WHAT_MEETING_ALL_DELETECALLLOGS:
			if(msg.obj !=null){
				Log.i(TAG, "WHAT_MEETING_ALL_DELETECALLLOGS");
				Respone result = null;
				try {
					String resultMsg = PanInterfaceController.getInstance().sendDeleteALLCallLogReportInterface(PreferencesConfig.getUserNumber());
					ResponeResult resultRes = new ResponeResult(resultMsg);
					result =  resultRes.getRsp();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if(result!=null){
					msg.obj =result.getCode();
				}else{
					msg.obj =1004;
				}
				notifyDataEvent(WHAT_MEETING_ALL_DELETECALLLOGS, msg.obj);
			}
			break;
		case WHAT_MEETING_NETWORK_ERROR:
			if(msg.obj != null){
				Log.i(TAG, (String) msg.obj+"WHAT_MEETING_NETWORK_ERROR");
				notifyDataEvent(WHAT_MEETING_NETWORK_ERROR, msg.obj);
			}
			break;
		case WHAT_UPDATA_XMPP_VCARD:
			if(msg.obj!=null){
				Log.i(TAG, ((ContactEntity) msg.obj).getMobileNumber()+"WHAT_UPDATA_XMPP_VCARD");
				XmppManager.getXmppManager().updateXmppInfo((ContactEntity)msg.obj);
			}
			break;
		// Reloads each contact's photo bitmap by phone. getContactList queues this once the
		// contact list is built.
		case WHAT_UPDATA_FRIEND_HEAD:
			for(ContactEntity contact:mContactList){
				contact.setFriendBitmap(PublicUtil.getPhoto20Plus(SsoundApplication.getApplication(),contact.getPhone()));
			}
			break;
		default:
			notifyDataEvent(msg.what, msg.obj);
			break;
		}

	}
	
	/**
	 * Listeners get a new list that holds the same entries, so later adds and removals on the
	 * logic thread do not change the list they hold. The entity objects themselves are shared.
	 */
	private void notifyUpdateContacts(ArrayList<ContactEntity> contacts) {
		ArrayList<ContactEntity> temp = new ArrayList<ContactEntity>(contacts.size());
		temp.addAll(contacts);
		notifyDataEvent(WHAT_UPDATE_CONTACT_LIST,
                temp);
	}
	
	/**
	 * Sends the raw address book until the contact list is ready, then the contact list.
	 */
	private synchronized void notifyUpdateLocalContacts() {
		if (!mContactListReady) {
			notifyUpdateContacts(mLocalContacts);
		} else {
			notifyUpdateContacts(mContactList);
		}
	}

	private void notifyUpdateContactList() {
		ArrayList<ContactEntity> temp = new ArrayList<ContactEntity>(mContactList.size());
		temp.addAll(mContactList);
		notifyDataEvent(WHAT_UPDATE_CONTACT_LIST,
                temp);
	}

	// 通知更新xmpp好友列表，列表为空时使用缓存列表

	private void notifyUpdateXmppList() {
		// getXmppList fetches again while the roster is empty. If the roster is still empty, the
		// cached roster is sent instead, so listeners still get the last known friends.
		ArrayList<ContactEntity> xmppList = getXmppList();

		if (XmppConfiguration.debuggerEnabled)
			Log.v("...", "notifyUpdateXmppList,xmppList.size = " + xmppList.size());

		if (xmppList.size() == 0) {
			xmppList = getCacheXmppList();
		}

		ArrayList<ContactEntity> temp = new ArrayList<ContactEntity>(xmppList.size());
		temp.addAll(xmppList);
		notifyDataEvent(WHAT_UPDATE_XMPP_LIST,
                temp);
	}

	// 仅仅排序更新xmpp好友列表

	private void refreshXmppList() {
		// Unlike notifyUpdateXmppList, this sorts the live roster in place and has no cache
		// fallback.
		ArrayList<ContactEntity> xmppList = getXmppList();

		if (XmppConfiguration.debuggerEnabled)
			Log.v("...", "refreshXmppList,xmppList.size = " + xmppList.size());

		ContactTools.sortXmppContacts(xmppList);
		ArrayList<ContactEntity> temp = new ArrayList<ContactEntity>(xmppList.size());
		temp.addAll(xmppList);
		notifyDataEvent(WHAT_UPDATE_XMPP_LIST,
				temp);
	}

	/**
	 * The caller picks the event code; listeners get a snapshot of the sessions.
	 */
	private void notifyUpdateSessionList(int what){
		ArrayList<ChatHistoryEntity> temp=new ArrayList<ChatHistoryEntity>(mSessionList.size());
		temp.addAll(mSessionList);
		notifyDataEvent(what, temp);
	}

	// ////////根据联系人Uid（xmpp username 或 phone）获取联系人信息，前提先获取各联系人列表，没有则返回null////////

	public synchronized ContactEntity getContactByUid(String uid){
		// Roster entries are checked first with isMatched, then contacts by phone. Both lists load
		// on demand, so the first call may fetch the roster. Returns null for an empty uid or when
		// nothing matches.
		if(!TextUtils.isEmpty(uid)){
			ArrayList<ContactEntity> xmppList=getXmppList();
			for(ContactEntity contact:xmppList){
				if(contact.isMatched(uid)){
					return contact;
				}
			}
			ArrayList<ContactEntity> localList=getContactList();
			for(ContactEntity contact:localList){
				if(ContactTools.matchPhoneNumber(contact.getPhone(), uid)){
					return contact;
				}
			}
		}
		return null;
	}

	public synchronized boolean isUserInXmppList(String uid){
		if(!TextUtils.isEmpty(uid)){
			ArrayList<ContactEntity> xmppList=getXmppList();
			for(ContactEntity contact:xmppList){
				if(contact.isMatched(uid)){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns null until getContactList has built the list. Phones are compared with
	 * ContactTools.matchPhoneNumber, and the first match wins.
	 */
	public ContactEntity getLocalContact(String phone){
		if(!mContactListReady)
			return null;

		if(!TextUtils.isEmpty(phone)){
			ArrayList<ContactEntity> localList=getContactList();
			for(ContactEntity contact:localList){
				if(ContactTools.matchPhoneNumber(contact.getPhone(), phone)){
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null until the live roster or its cache has been loaded.
	 */
	public ContactEntity getXmppContact(String user){
		if(!mXmppListReady)
			return null;

		if(!TextUtils.isEmpty(user)){
			ArrayList<ContactEntity> xmppList=getXmppList();
			for(ContactEntity contact:xmppList){
				if(contact.isMatched(user)){
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Turns a comma-separated phone list (a meeting's members) into one new entry per phone, named
	 * and addressed from the XMPP or local contact when one is known; empty for an empty list.
	 */
	public ArrayList<ContactEntity> getContactInfo(String csvPhones){
		// For "1001, ,1002" the parts are trimmed and the blank one is skipped, giving two
		// entries. An unknown phone gets the phone itself as its name, phone@XMPP_HOST as its
		// address, and is shown offline.
		ArrayList<ContactEntity> members=new ArrayList<ContactEntity>();
		if(TextUtils.isEmpty(csvPhones))
			return members;

		for(String phone:csvPhones.split(",")){
			phone=phone.trim();
			if(TextUtils.isEmpty(phone))
				continue;
			ContactEntity known=getContactByUid(phone);
			ContactEntity member=new ContactEntity(ContactEntity.TYPE_XMPP);
			member.setUser(phone);
			member.setPhone(phone);
			member.setName(known!=null&&!TextUtils.isEmpty(known.getName())?known.getName():phone);
			member.setXmppUrl(known!=null&&!TextUtils.isEmpty(known.getXmppUrl())?known.getXmppUrl():phone+"@"+XmppConfiguration.XMPP_HOST);
			member.setOnline(known!=null&&known.isOnline());
			members.add(member);
		}
		return members;
	}
	public void deleteContact(String uid){

	}

	/**
	 * Works like getXmppContact, but also accepts an id that matches an entry's phone. The roster
	 * object is locked while it is walked.
	 */
	public synchronized ContactEntity getXmppBuddy(String uid){
		if(!mXmppListReady)
			return null;

		if(!TextUtils.isEmpty(uid)){
			ArrayList<ContactEntity> xmppList = getXmppList();
			synchronized (xmppList) {
				for(ContactEntity contact:xmppList){
					if(contact.isMatched(uid))
						return contact;

					if(!TextUtils.isEmpty(contact.getPhone()) && ContactTools.matchPhoneNumber(contact.getPhone(), uid)){
						return contact;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The meeting history: the rows of the call-log table that belong to a meeting, newest first.
	 */
	public ArrayList<FrsCallLogsEntity> getFrsCallLogList(){
		ArrayList<FrsCallLogsEntity> list=new ArrayList<FrsCallLogsEntity>();
		for(FrsCallLogsEntity calllog:DbHelper.getInstance().getFrsCallLogsList()){
			if(!TextUtils.isEmpty(calllog.getMeetingId())){
				list.add(calllog);
			}
		}
		return list;
	}

	/**
	 * Copies a meeting record field by field into a call-log row for putFrsCallLog.
	 */
	private static FrsCallLogsEntity toFrsCallLog(FrsChatEntity record){
		FrsCallLogsEntity calllog=new FrsCallLogsEntity();
		calllog.setId(record.getId());
		calllog.setName(record.getName());
		calllog.setPhone(record.getPhone());
		calllog.setUser(record.getUser());
		calllog.setTime(record.getTime());
		calllog.setDate(record.getDate());
		calllog.setType(record.getType());
		calllog.setTimelongs(record.getTimelongs());
		calllog.setMeetingId(record.getMeetingId());
		calllog.setMeetingName(record.getMeetingName());
		calllog.setMeetingPwd(record.getMeetingPwd());
		calllog.setPhoneList(record.getPhoneList());
		return calllog;
	}

	public ArrayList<AllCallLogsEntity> getCallLogList(){
		return DbHelper.getInstance().getAllCallLogsList();
	}
	public ArrayList<AllCallLogsEntity> getMissedCallLogList(int type){
		return DbHelper.getInstance().getMissedCallLogsList(type);
	}

	public boolean isLocalContactsLoaded(){
		return localContactsLoaded;
	}

	public boolean isContactListReady(){
		return mContactListReady;
	}

	public boolean isXmppListReady(){
		return mXmppListReady;
	}

	/**
	 * Reads the address book only while the list is empty, so an empty address book is read again
	 * on every call.
	 */
	public synchronized ArrayList<ContactEntity> getLocalContacts(){
		if(noContacts(mLocalContacts)){
			mLocalContacts=ContactTools.getSortedContacts(SsoundApplication.getApplication());
			localContactsLoaded=true;
		}
		return mLocalContacts;
	}

	/**
	 * The old list object is cleared before the reference is swapped, so any caller still holding
	 * that object sees it empty.
	 */
	public synchronized void sortLocalContacts(){
		if(localContactsLoaded&&!noContacts(mLocalContacts)){
			ArrayList<ContactEntity> sortedLocalContacts = ContactTools.getSortedContacts(mSubContactMap);
			mLocalContacts.clear();
			mLocalContacts = sortedLocalContacts;
		}
	}

	/**
	 * Built only while empty: copies address-book entries other than the user's own phone, sets
	 * the ready flag and queues a photo reload. With no entries the flag is still set, and both
	 * the build and the photo reload repeat on the next call.
	 */
	public synchronized ArrayList<ContactEntity> getContactList(){
		if(noContacts(mContactList)){
			String myPhone = PreferencesConfig.getUserPhone();
			ArrayList<ContactEntity> localList = getLocalContacts();
			for(ContactEntity c:localList){
				if(!ContactTools.matchPhoneNumber(c.getPhone(), myPhone)){
					mContactList.add(c);
				}
			}

			mContactListReady=true;

			// 头像地址
			sendMessage(WHAT_UPDATA_FRIEND_HEAD);

		}
		return mContactList;
	}

	/**
	 * Built once and then cached. A contact is kept when getXmppBuddy finds no roster entry for
	 * its user. Because getXmppBuddy returns null before the roster is ready, a call made that
	 * early keeps every contact.
	 */
	public synchronized ArrayList<ContactEntity> getContactListWithoutXmppFriends() {
		if(noContacts(mContactListWithoutXmppFriends)){
			if (mContactList == null || mContactList.size() < 1) {
				String myPhone = PreferencesConfig.getUserPhone();
				ArrayList<ContactEntity> localList = getLocalContacts();
				for(ContactEntity c:localList){
					if(!ContactTools.matchPhoneNumber(c.getPhone(), myPhone)){
						if (getInstance().getXmppBuddy(c.getUser()) == null) {
							mContactListWithoutXmppFriends.add(c);
						}

					}
				}
			} else {
				for(ContactEntity c:mContactList){
					if (getInstance().getXmppBuddy(c.getUser()) == null) {
						mContactListWithoutXmppFriends.add(c);
					}

				}
			}
		}

		return mContactListWithoutXmppFriends;
	}

	/**
	 * Fetches only while the roster is empty, then replaces mXmppList with XmppManager's list.
	 * Each entry gets its photo by user. The entry whose phone equals the user's number is removed
	 * through the iterator, so the walk is not broken.
	 */
	public synchronized ArrayList<ContactEntity> getXmppList(){
		if(noContacts(mXmppList)){
			mXmppList = XmppManager.getXmppManager().getXmppContacts();

			synchronized (mXmppList) {
				Iterator<ContactEntity> xmppListIterator = mXmppList.iterator();
				while (xmppListIterator.hasNext()) {
					ContactEntity xmppEntity = xmppListIterator.next();
					xmppEntity.setFriendBitmap(PublicUtil.getPhoto20Plus(SsoundApplication.getApplication(), xmppEntity.getUser()));
					if (xmppEntity.getPhone().equals(PreferencesConfig.getUserNumber())) {//排除自己
						xmppListIterator.remove();
					}
				}
			}

			mXmppListReady=true;
		}
		return mXmppList;
	}
	/**
	 * The roster as loaded so far, without fetching it; empty, never null, before the first load.
	 */
	public ArrayList<ContactEntity> getCurrentXmppList() {
		if(mXmppList == null){
			mXmppList = new ArrayList<ContactEntity>();
		}
		return mXmppList;
	}

	// ////////未注册的联系人////////

	public ArrayList<ContactEntity> getUnregContacts(){
		// Returns an empty list until the contact list is ready; after that, the contacts whose
		// status is NOT_REGISTERED.
		if(!mContactListReady)
			return noContacts();

		ArrayList<ContactEntity> unregContacts=noContacts();
		ArrayList<ContactEntity> contactList=getContactList();
		for(ContactEntity contact:contactList){
			if(contact.getUserStatus()==ContactEntity.NOT_REGISTERED){
				unregContacts.add(contact);
			}
		}
		return unregContacts;
	}

	// ////////所有联系人////////

	public ArrayList<ContactEntity> getAllContacts(){
		// A fresh list holding the roster entries followed by the unregistered contacts.
		ArrayList<ContactEntity> allList=noContacts();
		allList.addAll(getXmppList());
		allList.addAll(getUnregContacts());
		return allList;
	}

	/**
	 * The ready flag is false while the list is swapped, so the ready-gated lookups return null
	 * during the reload. The fresh roster is fetched through getXmppList, which sets the photos and
	 * drops the user's own entry.
	 */
	public synchronized void reloadXmppList(){
		if(XmppConfiguration.debuggerEnabled)
			Log.v("...", "reloadXmppList...");

		mXmppListReady = false;

		// The old roster object is locked here. getXmppList then assigns a new list, so the locked
		// object and the final mXmppList can differ.
		synchronized (mXmppList) {
			if (mXmppList != null
					&& mXmppList.size() > 0)
				mXmppList.clear();
			getXmppList();
		}

		if(XmppConfiguration.debuggerEnabled)
			Log.v("...", "reloadXmppList,xmppList.size = " + mXmppList.size());

		mXmppListReady = true;
		refreshXmppList();
	}

	/**
	 * Read from the database once per login. It also marks the roster ready, so the ready-gated
	 * lookups search mXmppList from then on.
	 */
	public synchronized ArrayList<ContactEntity> getCacheXmppList() {
		if(!cacheXmppListLoaded){
			mCacheXmppList = DbHelper.getInstance().getCacheContactList(0);
			cacheXmppListLoaded = true;
			mXmppListReady = true;
		}
		return mCacheXmppList;
	}

	/**
	 * True for null or empty; the lazy getters use it as their "load now" test.
	 */
	private boolean noContacts(ArrayList<ContactEntity> list){
		return list==null||list.size()<1;
	}

	private ArrayList<ContactEntity> noContacts(){
		return new ArrayList<ContactEntity>();
	}

	// ////////从本地数据库读取回话列表////////
	public ArrayList<ChatHistoryEntity> getSessionList(){
		// Reads the conversations from the database only while the list is empty.
		if(mSessionList==null||mSessionList.size()==0){
			mSessionList=DbHelper.getInstance().getConversationList();
		}
		return mSessionList;
	}

	// ////////获取联系人显示名字////////

	public String getContactName(String user,String phone){
		// The default is the phone, or the user when no phone is given. A local contact with that
		// phone wins over a roster entry for the user, and both lookups return null until their
		// list is ready.
		String result=TextUtils.isEmpty(phone)?user:phone;
		ContactEntity temp;
		temp=getLocalContact(phone);
		if(temp==null)
			temp=getXmppContact(user);
		if(temp!=null)
			result=temp.getName();
		return result;
	}

	// /////////////getAddContactList联系人列表数据///////////////

	private static ArrayList<ContactEntity> mAddContactList = new ArrayList<ContactEntity>(8);

	/**
	 * Replaces the contents but keeps the same list object, so holders of getAddContactList see
	 * the change.
	 */
	public static void setAddContactList(ArrayList<ContactEntity> temp) {
		if (mAddContactList != null) {
			mAddContactList.clear();
			mAddContactList.addAll(temp);
		}
	}

	public static void addItemToContactList(ContactEntity entity) {
		if (mAddContactList != null) {
			mAddContactList.add(entity);
		}
	}

	public static void addFristItemToContactList(ContactEntity entity) {
		if (mAddContactList != null) {
			mAddContactList.add(0, entity);
		}
	}

	/**
	 * index must be in range, otherwise get throws.
	 */
	public static ContactEntity getItem(int index) {
		ContactEntity entity = null;
		if (mAddContactList != null) {
			entity = mAddContactList.get(index);
		}
		return entity;
	}

	public static void removeItemFromContactList(ContactEntity entity) {
		if (mAddContactList != null) {
			mAddContactList.remove(entity);
		}
	}

	public static int getIndexOfItem(ContactEntity entity) {
		int index = -1;
		if (mAddContactList != null) {
			index = mAddContactList.indexOf(entity);
		}
		return index;
	}

	public static void removeItemFromContactListAtIndex(int index) {
		if (mAddContactList != null) {
			mAddContactList.remove(index);
		}
	}

	/**
	 * Before the list is returned, entries whose user equals the user's own phone are removed. An
	 * entry with an empty user is reported through HttpInterface.sendReportAsync and left in
	 * place. The shared list itself is returned.
	 */
	public static ArrayList<ContactEntity> getAddContactList() {

		if (mAddContactList != null) {

			for (int i = 0; i < mAddContactList.size(); i++) {
				String strUser = mAddContactList.get(i).getUser();

				if (!TextUtils.isEmpty(strUser)) {
					if (strUser
							.equals(PreferencesConfig.getUserPhone())) {
						mAddContactList.remove(i);
					}
				} else {
					HttpInterface.sendReportAsync(
							XmppConfiguration.getUserName(),
							"strUser(mAddContactList) is null: "
									+ PreferencesConfig.getUserPhone());

				}

			}
		}

		return mAddContactList;
	}

	/**
	 * Matches phones by exact string equality, and the first hit wins. The number itself is
	 * returned when nothing matches or the contact list is empty.
	 */
	public String getFriendName(String strNumber) {

		String strFriendName = null;
		int record_count = 0;
		ArrayList<ContactEntity> contactList = getContactList();

		if (contactList != null && contactList.size() != 0) {

			for (ContactEntity entityContact : contactList) {
				if (!TextUtils.isEmpty(entityContact.getPhone())) {

					if (!TextUtils.isEmpty(strNumber)
							&& entityContact.getPhone().equals(strNumber)) {
						strFriendName = entityContact.getName();
						record_count++;
						break;
					} else {
						continue;
					}

				} else {
					continue;
				}
			}

			if (record_count == 0) {
				strFriendName = strNumber;
			}
		} else {
			strFriendName = strNumber;
		}

		return strFriendName;
	}

	// 根据通讯录/Roster显示被叫方姓名
	public String getFriendName(String uid, String phoneNumber) {
		// Each id defaults to the other. The roster entry matched by isMatched supplies its name.
		// If that name is empty, every contact is scanned, and the last one whose phone matches
		// the given phone or the roster entry's phone supplies it instead; failing that, the
		// roster user is used. Without a roster hit, the first contact with a matching phone is
		// used. The phone is the final fallback.
		String friendName = null;

		if(TextUtils.isEmpty(uid))
			uid = phoneNumber;

		if(TextUtils.isEmpty(phoneNumber))
			phoneNumber = uid;

		ArrayList<ContactEntity> xmppList = getXmppList();
		ArrayList<ContactEntity> contactList = getContactList();

		for (ContactEntity xmppEntity : xmppList) {
			String xmppUser = xmppEntity.getUser();

			if(xmppEntity.isMatched(uid)){
				friendName = xmppEntity.getName();

				if(TextUtils.isEmpty(friendName)){
					for (ContactEntity contact : contactList) {
						String contactName = contact.getName();
						String contactPhone = contact.getPhone();
						String xmppPhone = xmppEntity.getPhone();

						if(contactPhone != null && ContactTools.matchPhoneNumber(contactPhone, phoneNumber)){
							if(contactName != null){
								friendName = contactName;
							}
						}

						if(xmppPhone != null && ContactTools.matchPhoneNumber(xmppPhone, contactPhone)){
							if(contactName != null){
								friendName = contactName;
							}
						}
					}
					if(TextUtils.isEmpty(friendName))
						friendName = xmppUser;
				}
				break;
			}
		}

		if (TextUtils.isEmpty(friendName)) {
			// contactList
			for (ContactEntity contact : contactList) {
				String contactName = contact.getName();
				String contactPhone = contact.getPhone();

				if (contactPhone != null && ContactTools.matchPhoneNumber(contactPhone, phoneNumber)) {
					if (contactName != null) {
						friendName = contactName;
					}
					break;
				}
			}
		}

		if (TextUtils.isEmpty(friendName))
			friendName = phoneNumber;

		return friendName;
	}

	// //////////////下载联系人头像/////////////////////

	private void getContactPortrait(ContactEntity entity) {

		// Fetches the vCard by XMPP address. The nickname is always copied. The photo, its saved
		// file path and the listener event follow only when the vCard carries photo bytes.
		if (entity != null) {

			// xmpp vCard
			ContactEntity tempEntity = XmppManager.getXmppManager()
					.getUserContactEntity(entity.getXmppUrl());
			byte[] tempPhoto = tempEntity.getFriendphoto();

			entity.setXmppNickname(tempEntity.getXmppNickname());

			if (tempPhoto != null
					&& tempPhoto.length > 0) {

				entity.setFriendphoto(tempPhoto);

				File loadImgPath = PublicUtil.writeImageToFile(tempPhoto,tempEntity.getUser());
				if(loadImgPath!= null){
					entity.setPhotoUrl(loadImgPath.getPath());
				}

				notifyDataEvent(WHAT_GET_CONTACT_PORTRAIT, entity);
			}
		}
	}

	private void getMatchedUsers() {
		// Skipped entirely when friend recommendation is off; it is on by default. An exception is
		// logged and leaves mResultList unchanged.
		if (PreferencesConfig.getBoolean(
				PreferencesConfig.CONFIG_FRIEND_RECOMMEND, true)) {
			try {
				// the signed-in user: on a first sign-in user_number is stored only after this runs
				String strNumber = XmppConfiguration.getUserName();
				ArrayList<ContactEntity> contactList = new ArrayList<ContactEntity>(
						512);
				contactList.addAll(getContactList());

				ArrayList<ContactEntity> sendInterfaceList = new ArrayList<ContactEntity>(
						mCount);

				// Each batch is taken from the tail, so removing an entry shifts nothing, and
				// add(0, …) keeps each batch in list order. With 250 contacts the batches are
				// indices 150–249, then 50–149, then 0–49.
				while (contactList.size() > 0) {// 直到全部上传完毕
					sendInterfaceList.clear();

					int count = contactList.size() > mCount ? mCount
							: contactList.size();
					for (int i = contactList.size() - 1; count > 0; i--, count--) {
						sendInterfaceList.add(0, contactList.remove(i));
					}
					// 每次最多上传mCount个联系人
					PanInterfaceController.getInstance()
							.uploadXmppFriends(strNumber, sendInterfaceList);
				}
				if (PreferencesConfig.LOG_ENABLE) {
					Log.d(TAG, "postFriendContact count : "
							+ mContactList.size());
				}

				//获取匹配的好友列表

				String interfaceMessage = PanInterfaceController.getInstance().getXmppFriends(
						strNumber);

				// The matched friends in the server reply become mResultList, which
				// mergeXmppContacts uses.
				ParseXmppWebservice parser = new ParseXmppWebservice();
				mResultList = parser.getFriendsResult(interfaceMessage);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ////////////////////////////上传通话记录到服务器////////////////////////////////
	private void matchCallLogs(ArrayList<FrsCallLogsEntity> CallLogs){
		try {
			ArrayList<FrsCallLogsEntity> allCallLogs = new ArrayList<FrsCallLogsEntity>(512);
			allCallLogs.addAll(CallLogs);
			ArrayList<FrsCallLogsEntity> upCallLogs = new ArrayList<FrsCallLogsEntity>(20);
			ArrayList<FrsCallLogsEntity> endCallLogs = new ArrayList<FrsCallLogsEntity>(20);

			// Only logs dated after the stored upload time are sent; when no time is stored, all
			// of them are. Dates are parsed as long values.
			long lastUpLoadTime = 0;
			if(!TextUtils.isEmpty(PreferencesConfig.getUpLoadCallLogsTime())){
				lastUpLoadTime = Long.valueOf(PreferencesConfig.getUpLoadCallLogsTime());
			}
			while(allCallLogs.size()>0){

				upCallLogs.clear();
				endCallLogs.clear();

				// Up to 10 logs are taken from the tail, in reverse order. With 25 logs the
				// batches are indices 24 down to 15, 14 down to 5, then 4 down to 0.
				int count = allCallLogs.size()>mCountCallLogs?mCountCallLogs:allCallLogs.size();
				for(int i = allCallLogs.size()-1;count>0;i--,count--){
					upCallLogs.add(allCallLogs.remove(i));
				}
				if(upCallLogs.size()==0){
					return;
				}

				for(FrsCallLogsEntity callLogs:upCallLogs){
					if(Long.valueOf(callLogs.getDate())>lastUpLoadTime){
						endCallLogs.add(callLogs);
					}
				}

				if(endCallLogs.size()!=0){
					String resultMsg = PanInterfaceController.getInstance().uploadCallLogs(PreferencesConfig.getUserNumber(), endCallLogs);
					ResponeResult resultRes = new ResponeResult(resultMsg);
					Respone result =  resultRes.getRsp();
					// On server code 0, the date of the batch's last sent log is stored as the new
					// upload time. Any other code ends the whole upload and leaves the stored time
					// as it was. An exception is logged and also stops the upload.
					if(result.getCode()==0){
						Log.d(TAG, "CallLogsUpdata:"+result.getCode());
						PreferencesConfig.putString(PreferencesConfig.CONFIG_UPLOAD_CALLLOGS_TIME, endCallLogs.get(endCallLogs.size()-1).getDate());
					}else{
						Log.d(TAG, "CallLogsUpdataerro-----");
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// //////////////////////////////匹配联系人////////////////////////////////

	/**
	 * 合并xmppurl、通讯录
	 */
	private void mergeXmppContacts() {
		// Copies the server phone onto roster entries that have the same user, and asks the users
		// not yet in the roster to be friends. Own and non-numeric entries are skipped.
		// mResultList is cleared so each result is used once.
		ArrayList<ContactEntity> xmppUserList = getXmppList();
		if (xmppUserList != null && mResultList != null && mResultList.size() >= 1) {
			ArrayList<ContactEntity> friendResultList = new ArrayList<ContactEntity>();

			String strNumber = PreferencesConfig.getUserNumber();

			for (ContactEntity entity : mResultList) {// 找到新的联系人
				boolean flag = false;
				String xmpp1 = entity.getUser();
				if(!TextUtils.isEmpty(xmpp1)&&!TextUtils.equals(xmpp1, strNumber)){//排除自己
					String phone = entity.getPhone();
					if (!TextUtils.isEmpty(phone)
							&& Util.isNumeric(phone)) {
						for (ContactEntity xmppContact : xmppUserList) {
							String xmpp2 = xmppContact.getUser();
							if (!TextUtils.isEmpty(xmpp2)&& TextUtils.equals(xmpp1, xmpp2)) {// 是排除以后的新xmpp账号
								xmppContact.setPhone(phone);
								flag = true;
								break;
							}
						}
						if (!flag) {
							friendResultList.add(entity);
						}
					}
				}
			}
			for (ContactEntity friend : friendResultList) {
				XmppManager.getXmppManager().addFriend(friend.getUser());
			}
			mResultList = null;
		}
	}

	/**
	 * Runs only when both lists are non-empty, and links each address-book contact that has a
	 * numeric phone to roster entries. A contact whose phone equals a roster user takes that
	 * entry's state and phone and becomes TYPE_XMPP, and the scan continues. Otherwise, the first
	 * entry that matches by phone or by user gives the contact its state and receives the
	 * contact's phone, and the scan stops. In both cases, a non-empty contact name replaces the
	 * roster entry's name.
	 */
	private void mergeAllContacts() {
		//merge
		ArrayList<ContactEntity> localList=getContactList();
		ArrayList<ContactEntity> xmppList=getXmppList();

		if(localList!=null&&xmppList!=null&&localList.size()>=1&&xmppList.size()>=1){
			for(ContactEntity localEntity:localList){
				String strPhone1 = localEntity.getPhone();
				if(!TextUtils.isEmpty(strPhone1)&&Util.isNumeric(strPhone1)){
					String strNickName1 = localEntity.getName();
					String xmpp1 = localEntity.getUser();
					for(ContactEntity xmppEntity:xmppList){
						String xmpp2 = xmppEntity.getUser();
						if(!TextUtils.isEmpty(xmpp2)){
							String strPhone2=xmppEntity.getPhone();
							String nickName=xmppEntity.getXmppNickname();
							if(nickName==null){
								nickName="";
							}
							if(TextUtils.equals(strPhone1, xmpp2)){//成功
								localEntity.setUser(xmpp2);
								localEntity.setXmppUrl(xmppEntity.getXmppUrl());
								localEntity.setUserStatus(xmppEntity.getUserStatus());
								localEntity.setMood(xmppEntity.getMood());
								localEntity.setNetWorkstatus(xmppEntity.getNetWorkstatus());
								localEntity.setOnline(xmppEntity.isOnline());
								localEntity.setPhotoUrl(xmppEntity.getPhotoUrl());

								localEntity.setPhone(xmppEntity.getPhone());
								if(!TextUtils.isEmpty(strNickName1)){//用本地通讯名
									xmppEntity.setName(strNickName1);
									xmppEntity.setNamePinyin(localEntity.getNamePinyin());
								}
								localEntity.setXmppNickname(nickName);
								localEntity.setContactType(ContactEntity.TYPE_XMPP);
								continue;
							}
							if(ContactTools.matchPhoneNumber(strPhone1, strPhone2)|| TextUtils.equals(xmpp1, xmpp2)){//成功
								localEntity.setUser(xmpp2);
								localEntity.setXmppUrl(xmppEntity.getXmppUrl());
								localEntity.setUserStatus(xmppEntity.getUserStatus());
								localEntity.setMood(xmppEntity.getMood());
								localEntity.setNetWorkstatus(xmppEntity.getNetWorkstatus());
								localEntity.setOnline(xmppEntity.isOnline());
								localEntity.setPhotoUrl(xmppEntity.getPhotoUrl());
								//将本地通讯联系人的主要电话显示为当前查询的电话
								xmppEntity.setPhone(strPhone1);
								if(!TextUtils.isEmpty(strNickName1)){//用本地通讯名
									xmppEntity.setName(strNickName1);
									xmppEntity.setNamePinyin(localEntity.getNamePinyin());
								}
								localEntity.setXmppNickname(nickName);
								break;
							}
						}
					}
				}
			}

			// Listeners are told only when a merge ran; with an empty list nothing is sent.
			notifyUpdateContactList();
			//联系人信息变化，刷新一下xmpp好友列表
			refreshXmppList();
		}
	}

	//添加成功
	private void addXmppBuddy(String strUser) {

		if (XmppConfiguration.debuggerEnabled)
			Log.d("addXmppBuddy", "Add:" + strUser);

		// Adds a newly accepted buddy locally without waiting for a roster refresh. Nothing
		// happens before the roster is ready, or when an entry already has this XMPP address. The
		// new entry's online state comes from the current presence, it is named after its user and
		// linked to a local contact, and then the roster is sorted and sent.
		if (mXmppListReady && !TextUtils.isEmpty(strUser)) {

			final ArrayList<ContactEntity> xmppList = getXmppList();
			for (ContactEntity xmppFriend : xmppList) {
				if (strUser.equals(xmppFriend.getXmppUrl())) {
					if (PreferencesConfig.LOG_ENABLE) {
						Log.d(TAG, "addXmppFriends : "
								+ xmppFriend.getXmppUrl());
					}
					return;
				}
			}

			String user = Util.getXmppUser(strUser);

			Log.d("addXmppBuddy", "Add user:" + user);

			if (TextUtils.isEmpty(user))
				return;

			Presence presence = XmppManager.getXmppManager().getUserPresence(
					strUser);

			ContactEntity xmppEntity = new ContactEntity(ContactEntity.TYPE_XMPP);
			xmppEntity.setXmppUrl(strUser);
			xmppEntity.setUser(user);
			xmppEntity.setOnline(presence.isAvailable());
			xmppEntity.setUserStatus(ContactEntity.BUDDY);

			// Roster未变化，先修改本地名称
			xmppEntity.setName(user);

			XmppManager.getXmppManager().updateXmppInfo(xmppEntity);

			//匹配本地好友
			matchXmppContact(xmppEntity);

			xmppList.add(xmppEntity);

			ContactTools.sortXmppContacts(xmppList);

			notifyUpdateXmppList();

			Log.d(TAG, "addXmppFriends : " + xmppEntity.getXmppUrl() + " - "
					+ xmppEntity.getXmppUrl());
		}
	}

	/**
	 * With friend recommendation off, returns true and changes nothing. Otherwise the checks run
	 * in this order: local phone equal to the roster user, then matching phones, then equal users.
	 * On any match the contact takes the roster entry's state. In the first case the contact also
	 * takes the roster phone and becomes TYPE_XMPP; in the other two the roster entry takes the
	 * contact's phone. When notify is set, both lists are sent afterwards.
	 */
	private boolean matchContact(ContactEntity localEntity,
			ContactEntity xmppEntity, boolean notify) {
		if (!PreferencesConfig.getBoolean(
				PreferencesConfig.CONFIG_FRIEND_RECOMMEND, true)) {
			return true;
		}

		boolean bSucc = false;
		String strPhone1 = localEntity.getPhone();
		String strUser1 = xmppEntity.getUser();
		if (!TextUtils.isEmpty(strPhone1) && Util.isNumeric(strPhone1)
				&& !TextUtils.isEmpty(strUser1)) {
			boolean isPhoneEqual = false;
			boolean isUserEqual = false;
			boolean isPhoneUserEqual=false;
			String strNickName1 = localEntity.getName();
			String localXmppUser = localEntity.getUser();
			String nickName = xmppEntity.getXmppNickname();
			if (nickName == null) {
				nickName = "";
			}
			String strPhone2 = xmppEntity.getPhone();
			//对方account优先
			if(TextUtils.equals(strPhone1, strUser1)){
				isPhoneUserEqual= true;
			}else if(ContactTools.matchPhoneNumber(strPhone1, strPhone2)){//对方手机号
				isPhoneEqual = true;
			}else if(TextUtils.equals(localXmppUser, strUser1)){
				isUserEqual=true;
			}
			
			if (isPhoneEqual || isUserEqual || isPhoneUserEqual) {// 成功
				localEntity.setUser(strUser1);
				localEntity.setXmppUrl(xmppEntity.getXmppUrl());
				localEntity.setUserStatus(xmppEntity.getUserStatus());
				localEntity.setMood(xmppEntity.getMood());
				localEntity.setNetWorkstatus(xmppEntity.getNetWorkstatus());
				localEntity.setOnline(xmppEntity.isOnline());
				localEntity.setPhotoUrl(xmppEntity.getPhotoUrl());
				if (!TextUtils.isEmpty(strNickName1)) {// 用本地通讯名
					xmppEntity.setName(strNickName1);
					xmppEntity.setNamePinyin(localEntity.getNamePinyin());
				}
				localEntity.setXmppNickname(nickName);
				if (!isPhoneUserEqual) {
					xmppEntity.setPhone(strPhone1);
				}else{
					localEntity.setPhone(xmppEntity.getPhone());
					localEntity.setContactType(ContactEntity.TYPE_XMPP);
				}
			}

			if (notify) {
				notifyUpdateContactList();
				//联系人信息变化，刷新一下xmpp好友列表
				refreshXmppList();
			}
		}
		return bSucc;
	}

	/**
	 * Looks up the roster entry's user first as a phone, then as the number
	 * HttpInterface.getNumber derives from it. Both lookups return null until the contact list is
	 * ready. A contact that is found takes the user and is merged, with notification.
	 */
	private void matchXmppContact(ContactEntity xmppEntity) {
		if (!PreferencesConfig.getBoolean(
				PreferencesConfig.CONFIG_FRIEND_RECOMMEND, true)) {
			return;
		}

		String xmppUser = xmppEntity.getUser();
		ContactEntity localEntity = getInstance().getLocalContact(xmppUser);
		if (localEntity == null) {
			String phoneNumber = HttpInterface.getNumber(xmppUser);
			localEntity = getInstance().getLocalContact(phoneNumber);
		}

		if (localEntity != null) {// 匹配成功
			localEntity.setUser(xmppUser);
			matchContact(localEntity, xmppEntity, true);
		}

	}

	/**
	 * Returns true when recommendation is off or no user can be derived. Returns false when no
	 * roster entry matches, which includes the time before the roster is ready, and
	 * WHAT_ADD_NATIVE_CONTACT uploads on false. A phone starting with 9501378 is used as the user
	 * unchanged; any other phone goes through HttpInterface.getNumber.
	 */
	private boolean matchLocalContact(ContactEntity localEntity) {
		boolean bSucc = true;
		if (PreferencesConfig.getBoolean(
				PreferencesConfig.CONFIG_FRIEND_RECOMMEND, true)) {

			String phoneNumber = localEntity.getValidPhone();

			String xmppUser = phoneNumber;
			if(!phoneNumber.startsWith("9501378")){
				xmppUser = HttpInterface.getNumber(phoneNumber);
			}

			if(!TextUtils.isEmpty(xmppUser)){
				ContactEntity xmppEntity = getInstance().getXmppContact(xmppUser);
				if (xmppEntity != null) {// 匹配成功
					localEntity.setUser(xmppUser);
					matchContact(localEntity, xmppEntity, true);
				}else{
					bSucc = false;
				}
			}
		}
		return bSucc;
	}



	/*
	 * 系统信息
	 */
	private void addBuddyResponse(String str) {
		// With verification on, the request becomes a system entry in the conversation list with
		// one unread message, keyed by the part before '@'. A notification is shown when the app
		// is in the background. With verification off, the request is accepted at once with a
		// subscribed presence from the user's own address, and the sender is added as a friend.
		if (PreferencesConfig.getBoolean(
				PreferencesConfig.CONFIG_FRIEND_NEED_VARIFY, false)) {
			// 显示系统信息
			if (SsoundApplication.getApplication().isBackground()) {
				SsoundApplication.getApplication().setBackground(true);
				PublicUtil.showNotification(null,
						1);
			}

			int intPos = str.indexOf("@");

			// The condition intPos > 0 leaves a string that starts with '@', or has no '@',
			// unchanged.
			if (intPos > 0) {
				str = str.substring(0, intPos);
			}

			ChatHistoryEntity receiveEntity = new ChatHistoryEntity();

			receiveEntity.setId(str);
			// 统一用UserPhone
			receiveEntity.setUser(str);
			receiveEntity.setPhone(str);

			receiveEntity
			.setFinalContent(SsoundApplication
					.getApplication()
					.getString(
							R.string.chatting_system_addFriend_text));

			receiveEntity
			.setTypeMsg(ChatHistoryEntity.MESSAGE_ADDFRIEND_SYSTEM);
			receiveEntity.setNewMessageCount(1);

			updateSessionList(receiveEntity);
		} else {
			Presence subscribed = new Presence(Presence.Type.subscribed);
			subscribed.setTo(str);
			subscribed.setFrom(XmppConfiguration.getUserName() + "@"
					+ XmppConfiguration.XMPP_HOST);
			XmppManager
			.getXmppManager()
			.getConnectionAdapter()
			.getXMPPConnection().sendPacket(subscribed);

			int intPos = str.indexOf("@");

			if (intPos > 0) {
				str = str.substring(0, intPos);
			}

			XmppManager.getXmppManager().addFriend(str);
		}

	}

	//匹配邀请次数 放到这个list中
	public static ArrayList<ContactEntity> matchXmppInvitationCountsMap(ArrayList<ContactEntity> xmppList){
		// Copies each entry's count from the map onto inviteHimCount. A phone not yet in the map
		// is added with 0, so the shared map grows. Returns the same list.
		HashMap<String, Integer> map = getContactInvitationCountsMap();

		for (ContactEntity entity : xmppList){
			String strPhone1 = entity.getPhone();
			if (map.containsKey(strPhone1)){
				entity.inviteHimCount = map.get(strPhone1);
			} else {
				map.put(strPhone1, 0);
			}
		}

		return xmppList;
	}

	// 对联系人进行排序
	public static ArrayList<ContactEntity> getDescXmppList(ArrayList<ContactEntity> arrivalXmppList) {

		// Online entries come first, then offline ones, and each group is sorted with
		// InvitationCountsDescComparator. The input list itself is not reordered.
		InvitationCountsDescComparator comparator = new InvitationCountsDescComparator();

		ArrayList<ContactEntity> online = new ArrayList<ContactEntity>();
		ArrayList<ContactEntity> offline = new ArrayList<ContactEntity>();
		ArrayList<ContactEntity> resultArrayList = new ArrayList<ContactEntity>();

		for (ContactEntity entity : arrivalXmppList){
			if (entity.isOnline()){
				online.add(entity);
			} else {
				offline.add(entity);
			}
		}

		Log.e(TAG, "On line: " + online.size());
		if (online.size() > 0){

			Collections.sort(online, comparator);
			resultArrayList.addAll(online);
		}

		Log.e(TAG, "Off line: " + offline.size());
		if (offline.size() > 0){

			Collections.sort(offline, comparator);
			resultArrayList.addAll(offline);
		}

		Log.e(TAG, "resultArrayList size: " + resultArrayList.size());
		return resultArrayList;
	}

	// 向Map中，seek好友，添加一次邀请
	public static void addInvitationCountsToMap(ArrayList<ContactEntity> mContactOnMeetingList){

		// A phone already in the map gains one, and a new phone starts at 0. So the first
		// invitation stores 0, the second 1 and the third 2.
		for(ContactEntity entity : mContactOnMeetingList){
			String phoneNumber = entity.getPhone();

			if (getContactInvitationCountsMap().containsKey(phoneNumber)){
				Integer count = getContactInvitationCountsMap().get(phoneNumber);
				count++;
				getContactInvitationCountsMap().put(phoneNumber, count);
			} else {
				getContactInvitationCountsMap().put(phoneNumber, 0);
			}
		}
	}

	// 序列化邀请次数map
	public static boolean serializeInvitationHashmap(File file) {

		// Writes the whole map with Java serialization. Returns false when the file cannot be
		// opened or written.
		boolean isOK = true;
		try {
			ObjectOutputStream oos =
				new ObjectOutputStream(new FileOutputStream(file));
			// 序列化HashMap,如果对象重复会记录引用
			oos.writeObject(getContactInvitationCountsMap());
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isOK = false;
		} catch (IOException e) {
			e.printStackTrace();
			isOK = false;
		}

		return isOK;
	}

	// 反序列化邀请次数HashMap
	public static boolean deserializeInvitationHashmap(File file) {
		// Replaces the shared map with the one read from the file. On any failure the current map
		// is kept and false is returned.
		boolean isOK = true;

		try {
			ObjectInputStream ois =
				new ObjectInputStream(new FileInputStream(file));

			try {
				HashMap<String, Integer> hashMap =
					(HashMap<String, Integer>) ois.readObject();
				setContactInvitationCountsMap(hashMap);
				ois.close();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				isOK = false;
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			isOK = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isOK = false;
		} catch (IOException e) {
			e.printStackTrace();
			isOK = false;
		}

		return isOK;
	}

	// ///////////////////////收到信息/////////////////////////////////////////////////////////////
	private void receiveNewMessage(final FrsChatEntity entity) {

		// An invitation counts in the application total; a chat message counts there through its
		// conversation, whose unread count it raises by one.
		if (!TextUtils.isEmpty(entity.getMeetingId())) {
			SsoundApplication.getApplication().setNewMessageCount(
					SsoundApplication.getApplication().getNewMessageCount() + 1);
		}

		// Listeners hear of the message before it is stored and before its conversation moves to
		// the top.
		notifyDataEvent(WHAT_REVEIVE_NEW_MESSAGE, entity);

		DbHelper.getInstance().putMessage(entity);

		if (TextUtils.isEmpty(entity.getMeetingId())) {
			updateSessionList(toSession(entity, 1));
		}
		if (SsoundApplication.getApplication().isBackground()) {
			SsoundApplication.getApplication().setBackground(true);
			PublicUtil.showNotification(null, 1);
		}
	}

	/**
	 * The conversation entry that one chat message brings: keyed by the partner's user name, one
	 * more message, newCount more unread.
	 */
	private ChatHistoryEntity toSession(FrsChatEntity message, int newCount) {
		ChatHistoryEntity session = new ChatHistoryEntity();
		session.setUser(message.getUser());
		session.setId(session.getUser());
		session.setPhone(message.getBuddyPhone());
		session.setFinalContent(message.getContent());
		session.setFinalTime(message.getChatTime());
		session.setMessageCount(1);
		session.setNewMessageCount(newCount);
		return session;
	}

	// ///////////////////////删除某会话/////////////////////////////////////////////////////////////

	private void deleteSession(String uid){
		// Example: two matching sessions with 2 and 3 unread, under a total of 10, leave the total
		// at 5.
		int hasCount=0;
		ChatHistoryEntity temp;
		// Walks backwards so remove(i) does not shift entries that are still to be visited.
		// hasCount ends up as the unread total of the sessions removed.
		for(int i=mSessionList.size()-1;i>=0;i--){
			temp=mSessionList.get(i);
			if(temp.isMatched(uid)){
				hasCount+=temp.getNewMessageCount();
				mSessionList.remove(i);
			}
		}

		// 删除完后重新设置总量
		SsoundApplication.getApplication().setNewMessageCount(
				SsoundApplication.getApplication().getNewMessageCount() - hasCount);

		notifyUpdateSessionList(WHAT_UPDATE_CHAT);
	}

	// //////////////////////// 联系人置顶 /////////////////////////////////////////////////////////

	private void updateSessionList(ChatHistoryEntity entity){
		// Loads the stored sessions first, so the merge sees them. Example: a stored session with
		// 5 messages and 2 unread, plus an incoming entity with 1 message and 1 unread, gives 6
		// messages and 3 unread at the top, and the total rises by 1.
		getSessionList();
		int hasCount=entity.getNewMessageCount();
		String user=entity.getId();
		ChatHistoryEntity temp;
		// The existing session is merged into the incoming entity (their message and unread counts
		// add up), and the old row is dropped so the entity can move to the top.
		for(int i=mSessionList.size()-1;i>=0;i--){
			temp=mSessionList.get(i);
			// 找到相同回话，累加消息数
			if(temp.getId().equals(user)){

				entity.setNewMessageCount(temp.getNewMessageCount()+hasCount);
				entity.setMessageCount(temp.getMessageCount()+entity.getMessageCount());

				mSessionList.remove(i);
			}
		}

		mSessionList.add(0,entity);// 置顶
		DbHelper.getInstance().putConversation(entity);

		// The application total grows by the unread count that the entity brings.
		SsoundApplication.getApplication().setNewMessageCount(
				SsoundApplication.getApplication().getNewMessageCount()
				+ hasCount);
		notifyUpdateSessionList(WHAT_UPDATE_CHAT);
	}

	// //////////////////////// 重置新消息数 /////////////////////////////////////////////////////////

	private void resetMessageCount(String uid) {
		ChatHistoryEntity entity;
		// The application total loses the unread count of the sessions reset; for the user's own
		// number (read invitations) no session matches and the total is kept as it is.
		int newMsgCount=SsoundApplication.getApplication().getNewMessageCount();
		for(Iterator<ChatHistoryEntity> ite=mSessionList.iterator();ite.hasNext();){
			entity=ite.next();
			if(entity.isMatched(uid)){
				newMsgCount -= entity.getNewMessageCount();
				entity.setNewMessageCount(0);
			}
		}
		SsoundApplication.getApplication().setNewMessageCount(newMsgCount);

		// Example: a total of 7 and a reset session with 4 unread leave 3. A total of 0 sends
		// WHAT_RESET_NEW_MESSAGE with null; otherwise listeners get the session snapshot under the
		// same code.
		if(newMsgCount == 0)
			notifyDataEvent(WHAT_RESET_NEW_MESSAGE, null);
		else
			notifyUpdateSessionList(WHAT_RESET_NEW_MESSAGE);
	}

}
