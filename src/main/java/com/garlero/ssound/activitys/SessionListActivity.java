/*
 * Shows the conversation list held by DataLogic and routes taps either to ChatActivity or, for
 * add-friend system messages, to an accept/reject dialog that sends an XMPP subscription presence.
 * Long-press deletes a conversation from the database and then from the adapter. The adapter is
 * filled once from a copy of DataLogic's session list and afterwards is replaced or redrawn in
 * handleDataEvent. mCurrentSession carries the tapped session from the click handler into the
 * dialog buttons, so it must be set before showAddFriendDialog is called.
 */
package com.garlero.ssound.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.common.ContactTools;
import com.garlero.ssound.R;
import com.garlero.ssound.adapter.SessionListAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.entity.ChatHistoryEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

public class SessionListActivity extends BaseActivity {
	private static final String TAG = "SessionListActivity";

	private ListView mListView;
	private SessionListAdapter mAdapter;
	/**
	 * Session picked by the last tap or delete; the add-friend dialog buttons read it when
	 * pressed, and onResume resets it to null.
	 */
	private ChatHistoryEntity mCurrentSession;
	/**
	 * Position saved at long-press time and checked again once the delete is confirmed.
	 */
	private int mClickItemIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_list);		
		findViewById(R.id.btn_newaddchat).setOnClickListener(mOnClickListener);
		mListView = (ListView) findViewById(R.id.lv_session_list);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mAdapter = new SessionListAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnClickListener(mOnClickListener);
		
		// The first fill runs as a Runnable posted through getHandler() rather than inline in
		// onCreate.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// a copy: DataLogic changes its own list on its thread
				mAdapter.setData(new ArrayList<ChatHistoryEntity>(DataLogic.getInstance().getSessionList()));
			}
		});
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_history_friend_photo:
				if (v.getTag() != null) {
					// The photo view's tag is passed as the third argument to createNewContact,
					// with the parent activity as context; untagged photos do nothing.
					ContactTools.createNewContact(getParent(), null,
							v.getTag().toString());
				}
				break;
			case R.id.btn_newaddchat:
				Intent intent = new Intent(SessionListActivity.this,
						NewChatActivity.class);
				// Passing this TAG, not "CallActivity", opens NewChatActivity in its full mode
				// where picking a contact starts a chat.
				intent.putExtra(NewChatActivity.EXTRA_KEY_ACTIVITY,TAG);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent.getId() == R.id.lv_session_list) {
				//在会话列表点击，存在两种情况，一是打开一个已经存在的会话，另一个是同意或拒绝添加好友
				//如果是添加好友消息则发消息表示已看过
				mCurrentSession = mAdapter.getItem(position);
				// Add-friend requests open no chat: the unread marker for that user is reset
				// first, then the dialog acts on mCurrentSession.
				if (mCurrentSession.getTypeMsg() == ChatHistoryEntity.MESSAGE_ADDFRIEND_SYSTEM) {
					DataLogic.getInstance().sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE, mCurrentSession.getUser());
					showAddFriendDialog(mCurrentSession.getUser(), mCurrentSession.getId());
				} else {
					Intent intent = new Intent(SessionListActivity.this,
							ChatActivity.class);
					// A session without a phone takes phone and uid from the XMPP buddy of the
					// same user; with no such buddy the empty phone and the session user are
					// passed unchanged.
					if(TextUtils.isEmpty(mCurrentSession.getPhone())) {
						ContactEntity xmppBuddy = DataLogic.getInstance().getXmppBuddy(mCurrentSession.getUser());
						if(xmppBuddy != null) {
							intent.putExtra("phone", xmppBuddy.getPhone());
							intent.putExtra("uid", xmppBuddy.getUser());
						} else {
							intent.putExtra("phone", mCurrentSession.getPhone());
							intent.putExtra("uid", mCurrentSession.getUser());
						}
					}
					else {
						intent.putExtra("phone", mCurrentSession.getPhone());
						intent.putExtra("uid", mCurrentSession.getUser());
					}
					startActivity(intent);					
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(parent.getId() == R.id.lv_session_list) {
				mClickItemIndex = position;
				new AlertDialog.Builder(SessionListActivity.this)
						.setTitle(R.string.dialog_title_warning)
						.setMessage(R.string.dialog_message_delete)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// handleDataEvent can replace the adapter's data while the
										// dialog is open, so the index is rechecked; whatever row
										// sits at that index when Delete is pressed is the one
										// removed.
										if (mClickItemIndex >= 0
												&& mClickItemIndex < mAdapter.getCount()) {
											mCurrentSession = mAdapter.getItem(mClickItemIndex);
											//先删除该会话的聊天记录
											DbHelper.getInstance().deleteConversation(mCurrentSession);
											//再从列表中移除
											mAdapter.removeItem(mCurrentSession);
											mCurrentSession = null;
										}
									}
								}).show();
				// Returning true consumes the long-press, so the item-click handler does not also
				// open the session.
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onResume() {
		mCurrentSession = null;
		super.onResume();
	}

	@Override
	public void handleDataEvent(Object sender, int dataId, Object obj) {
		// Events from any sender other than the DataLogic singleton are ignored.
		if(sender == DataLogic.getInstance()) {
			switch (dataId) {
			case DataLogic.WHAT_CLEAR_SESSION_LIST:
				mAdapter.clearSessionList();
				break;
				
			case DataLogic.WHAT_UPDATE_CHAT:
			case DataLogic.WHAT_RESET_NEW_MESSAGE:
				// DataLogic hands a copy of its session list (WHAT_RESET_NEW_MESSAGE: none when nothing is unread)
				if (obj != null) {
					// The cast is unchecked; anything other than an ArrayList of ChatHistoryEntity
					// in obj would fail here at runtime.
					mAdapter.setData((ArrayList<ChatHistoryEntity>) obj);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case DataLogic.WHAT_PRESENCE_CHANGED:
				// Presence, contact and new-message events only redraw the current rows, leaving
				// the adapter's data unchanged.
				mAdapter.notifyDataSetChanged();
				break;
				
			case DataLogic.WHAT_UPDATE_CONTACT_LIST:
				mAdapter.notifyDataSetChanged();
				break;
				
			case DataLogic.WHAT_REVEIVE_NEW_MESSAGE:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * userId is only displayed, while id builds the JIDs; both buttons delete and remove
	 * mCurrentSession, so the caller has to set it before showing the dialog.
	 */
	private void showAddFriendDialog(final String userId, final String id) {
		LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(
				R.layout.layout_add_friend_dialog, null);
		TextView text_add_uid = (TextView) textEntryView
				.findViewById(R.id.text_add_uid);
		text_add_uid.setText(userId+getString(R.string.chatting_system_addFriend_text));
		TextView et_add_uid = (TextView) textEntryView
				.findViewById(R.id.et_add_uid);
		et_add_uid.setVisibility(View.GONE);

		new AlertDialog.Builder(this)
				.setTitle(R.string.chatting_system_msg)
				.setView(textEntryView)
				.setPositiveButton(
						R.string.chatting_system_msg_agree,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Presence presence = new Presence(
										Presence.Type.subscribed);
								// The recipient JID is id plus "@" plus XMPP_HOST, for example id
								// "1001" gives "1001@" followed by the host; the sender JID is
								// built the same way from the logged-in user name.
								presence.setTo(id + "@"
										+ XmppConfiguration.XMPP_HOST);
								presence.setFrom(XmppConfiguration.getUserName()
										+ "@" +XmppConfiguration.XMPP_HOST);
								XmppManager.getXmppManager().getConnectionAdapter()
										.getXMPPConnection().sendPacket(presence);
								// Accepting sends "subscribed" and also adds the requester as a
								// friend; rejecting only sends "unsubscribed".
								XmppManager.getXmppManager().addFriend(id);
								//同意添加后，从列表中移除该好友申请
								DbHelper.getInstance().deleteConversation(mCurrentSession);
								mAdapter.removeItem(mCurrentSession);
							}
						})
				.setNegativeButton(R.string.chatting_system_msg_disagree,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Presence presence = new Presence(
										Presence.Type.unsubscribed);
								presence.setTo(id + "@"
										+ XmppConfiguration.XMPP_HOST);
								presence.setFrom(XmppConfiguration.getUserName()
										+ "@" +XmppConfiguration.XMPP_HOST);
								// Like the accept path, this sends on the current connection and
								// then deletes the request from the database and the list.
								XmppManager.getXmppManager().getConnectionAdapter()
										.getXMPPConnection().sendPacket(presence);
								//拒绝后，从列表中移除该好友申请
								DbHelper.getInstance().deleteConversation(mCurrentSession);
								mAdapter.removeItem(mCurrentSession);
							}
						}).show();

	}

	@Override
	public void registerListener() {
		// Registers for DataLogic events, which handleDataEvent turns into adapter updates.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}
}
