/*
 * Runs one conversation screen: it sorts the partner by the uid and phone in the intent, shows
 * their stored messages in pages, and sends text over XMPP either as chat or as an SMS request. A
 * view pager holds a text page and, for XMPP buddies, a hold-to-record voice page. Swipes on the
 * list, pager drags and the record button all feed changeTab and stopRecord. Touch handlers start
 * and stop recording through a delayed runnable that shares threadRecord, the popup and the
 * 21-second timer. DataLogic events add incoming and recorded messages to the adapter while the
 * activity is registered as a listener.
 */
package com.garlero.ssound.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.common.ThreadRecord;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.ChatMessageAdapter;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.view.ChatInfoListView;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.MessageContent;
import com.garlero.xmpp.content.UserNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChatActivity extends BaseActivity {
	private static final String TAG = "ChatActivity";

	/**
	 * Phone used as the SMS target; onCreate falls back to the contact's phone when the intent has
	 * none.
	 */
	private String mCurrentPhone;
	private String mCurrentUid;

	// 0: not an XMPP buddy, 1: XMPP buddy only, 2: XMPP buddy that is also a local contact
	private int friendKind;
	/**
	 * Either the stored contact for the uid or a placeholder built in onCreate, so it is never
	 * null after onCreate.
	 */
	private ContactEntity mCurrentContact;
	/**
	 * Stored messages not yet shown, oldest first; loadHistoryMessage takes pages off its end.
	 */
	private List<FrsChatEntity> mMessageList = new ArrayList<FrsChatEntity>();
	/**
	 * Messages handed to the adapter; pages taken from mMessageList are put in at the front.
	 */
	private List<FrsChatEntity> mShowList = new ArrayList<FrsChatEntity>(64);
	/**
	 * Message last tapped or chosen for deletion, taken from the adapter at mClickItemIndex.
	 */
	private FrsChatEntity mCurrentMessage;

	public static final String EXTRA_KEY_TYPE = "type";
	public static final String EXTRA_KEY_CONTACT = "contact";
	public static final String EXTRA_KEY_PHONE = "phone";
	public static final String EXTRA_KEY_UID = "uid";

	private static final int TAB_MESSAGE = 0;
	private static final int TAB_AUDIO = 1;
	
	private ViewPager mViewPager;
	private Button mBtnRecord;
	private Button mBtnSendMsg;
	private Button mBtnMenu;
	private View mMessageView;
	private EditText mEditText;
	private View mRecordView;
	private ChatMessageAdapter mAdapter;
	private TextView mBuddyName;
	private ChatInfoListView infoView;
	private View mDotOne;
	private View mDotTwo;
	private GestureDetector mGestureDetector;

	private MediaPlayer mMediaPlayer;
	private ThreadRecord threadRecord;
	private long startRecodingTime;
	/**
	 * Caps a recording: created when the popup opens and cancelled in stopRecord.
	 */
	private CountDownTimer mTimer;

	private static final int SEND_SMS = 0;
	private static final int SEND_IM = 1;
	private static final int SEND_ALL = 2;

	private static final int SEND_MODE_MESSAGE = 0;
	private static final int SEND_MODE_SMS = 1;
	/**
	 * SEND_MODE_MESSAGE or SEND_MODE_SMS; the values match the item order in showSendModeDialog.
	 */
	private int mSendMode;
	/**
	 * Longest text allowed in SMS mode; mLengthWatcher cuts anything longer.
	 */
	private int mSmsMaxLength = 150;

	private AnimationDrawable mVoipAnim;
	private PopupWindow mRecordWindow = null;
	private Chronometer mVoipTimer;

	/**
	 * Most stored messages moved into view per loadHistoryMessage call.
	 */
	private static final int mPageCount = 25;
	/**
	 * Adapter index of the tapped row: the list position minus one.
	 */
	private int mClickItemIndex;

	/**
	 * Runs 300 ms after the record button goes down unless stopRecord removes it first. The order
	 * matters: ThreadRecord must exist before startRecording and start, and startRecodingTime is
	 * what stopRecord uses to judge a too-short clip.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			showVoipPopupWindow();
			threadRecord = new ThreadRecord(mCurrentUid);
			threadRecord.startRecording();
			threadRecord.start();
			startRecodingTime = System.currentTimeMillis();
            if (mVoipTimer != null) {
                mVoipTimer.setBase(SystemClock.elapsedRealtime());
                mVoipTimer.start();
            }
		}
	};

	private List<View> mViewList = new ArrayList<View>(2);
	private int mCurrentTab = TAB_MESSAGE;
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging the pager away from the voice page ends any recording in progress, so it
			// does not keep going on the text page.
			if (state == ViewPager.SCROLL_STATE_DRAGGING
					&& mCurrentTab == TAB_AUDIO) {
				stopRecord();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			changeTab(position);
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the list and the record button are handled; other views return false and keep
			// their own touch handling.
			boolean result = false;
			switch (v.getId()) {
			case R.id.lv_chat_message_list:
				result = mGestureDetector.onTouchEvent(event);
				break;
			case R.id.btn_record_audio:
				// The record button consumes every event, so it gets the matching ACTION_UP after
				// its ACTION_DOWN.
				result = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBtnRecord
							.setBackgroundResource(R.drawable.audio_recording_pressed);
					// Without a network the pressed background stays until ACTION_UP, which still
					// calls stopRecord; with nothing scheduled that call only clears state.
					Network network = new Network();
					if (!network.isNetworkAvailable(ChatActivity.this)) {
						Toast.makeText(ChatActivity.this,
								R.string.network_error_try_later,
								3000).show();
						break;
					}
					// Only status 1 schedules recording; 0 and 2 show a toast, and -1 and other
					// values do nothing.
					int nSDCardStatus = PublicUtil.getSDCardStatus();
					switch (nSDCardStatus) {
					case -1:
						break;
					case 0:
						Toast.makeText(ChatActivity.this, "SD卡不可用",
								Toast.LENGTH_LONG).show();
						break;
					case 1:
						// 如果300毫秒之内没有抬起手机屏幕，认为是需要发送的语音
						getHandler().postDelayed(mRunnable, 300);
						break;
					case 2:
						Toast.makeText(ChatActivity.this, "存储空间不足",
								Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
					break;
				case MotionEvent.ACTION_UP:
					mBtnRecord
							.setBackgroundResource(R.drawable.audio_recording_normal);
					// Whether the finger lifts before or after the 300 ms delay, stopRecord
					// cancels or finishes the recording.
					stopRecord();
					break;
				default:
					break;
				}
			}
			return result;
		}
	};

	private TextWatcher mLengthWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only SMS mode limits length; IM text is not cut.
			if (mSendMode == SEND_MODE_SMS) {
				Editable editor = mEditText.getText();
				int len = editor.length();

				// For example, pasting until there are 160 characters with the cursor at 160 cuts
				// the text to 150 and moves the cursor to 150. The setText call fires this watcher
				// again, but the text is then at the limit, so it does not loop.
				if (len > mSmsMaxLength) {
					int selEndIndex = Selection.getSelectionEnd(editor);
					String str = editor.toString();
					// 截取新字符串
					String newStr = str.substring(0, mSmsMaxLength);
					mEditText.setText(newStr);
					editor = mEditText.getText();

					// 新字符串的长度
					int newLen = editor.length();
					if (selEndIndex > newLen) {
						selEndIndex = editor.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editor, selEndIndex);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A leftward fling of more than 150 px at more than 150 px/s opens the voice page and
			// hides the keyboard; a matching rightward fling returns to the text page.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				changeTab(TAB_AUDIO);
				PublicUtil.hideKeyBoard(ChatActivity.this, mEditText);
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				changeTab(TAB_MESSAGE);
			}
			// Returning false lets the list still scroll and handle taps after a fling.
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_chat_activity_back:
				finish();
				break;
			case R.id.btn_chat_send:
				sendChatMessage();
				break;
			case R.id.btn_chat_menu:
				showSendModeDialog();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getId() == R.id.lv_chat_message_list) {
				// The decrement maps the list position to an adapter index; position 0 becomes -1
				// and the range check skips it.
				mClickItemIndex = --position;
				if (mClickItemIndex >= 0
						&& mClickItemIndex < mAdapter.getCount()) {
					mCurrentMessage = mAdapter.getItem(mClickItemIndex);
					// a voice message plays its file; a tap while one plays stops it
					if (!TextUtils.isEmpty(mCurrentMessage.getAudioUri())) {
						playAudio(mCurrentMessage.getAudioUri());
					}
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClickLinstener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the adapter index for dialogClickLinstener, which checks its range only when
			// Delete is pressed. Returning true consumes the long press, so the item click does
			// not also fire.
			mClickItemIndex = --position;
			new AlertDialog.Builder(ChatActivity.this)
					.setTitle(R.string.dialog_title_warning)
					.setMessage(R.string.dialog_message_delete)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.delete, dialogClickLinstener)
					.setNegativeButton(R.string.cancel, dialogClickLinstener)
					.show();
			return true;
		}
	};

	private DialogInterface.OnClickListener dialogClickLinstener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (mClickItemIndex >= 0
						&& mClickItemIndex < mAdapter.getCount()) {
					// The adapter row is removed first and then the database row by the message
					// id, so the list updates even though the database call comes later.
					mCurrentMessage = mAdapter.getItem(mClickItemIndex);
					mAdapter.removeMessage(mCurrentMessage);
					mAdapter.notifyDataSetChanged();
					DbHelper.getInstance().deleteMessage(
							mCurrentMessage.getId());
				}
				break;
			default:
				break;
			}
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Same teardown as closeMedia; clearing mMediaPlayer lets the next tap in playAudio
			// start playback instead of stopping it.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mAdapter.setPlayingAudio(null);
			mAdapter.notifyDataSetChanged();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		mCurrentPhone = getIntent().getStringExtra(EXTRA_KEY_PHONE);
		mCurrentUid = getIntent().getStringExtra(EXTRA_KEY_UID);

		// For example, a uid DataLogic knows as a contact and as an XMPP buddy, opened with a
		// phone that has a local contact, gives friendKind 2. Without that phone or local contact
		// it gives 1, and an unknown uid gives 0.
		ContactEntity simContact = DataLogic.getInstance().getLocalContact(mCurrentPhone);
		mCurrentContact = DataLogic.getInstance().getContactByUid(mCurrentUid);
		if (mCurrentContact == null) {
			// Placeholder for an unknown uid: the uid is used as the phone, and the XMPP address
			// is the uid at XmppConfiguration.XMPP_HOST.
			mCurrentContact = new ContactEntity();
			mCurrentContact.setUser(mCurrentUid);
			mCurrentContact.setPhone(mCurrentUid);
			mCurrentContact.setXmppUrl(mCurrentUid + "@" + XmppConfiguration.XMPP_HOST);
			friendKind = 0;
		} else if (DataLogic.getInstance().getXmppBuddy(mCurrentUid) == null) {
			friendKind = 0;
		} else if (!TextUtils.isEmpty(mCurrentPhone) && simContact != null) {
			friendKind = 2;
		} else {
			friendKind = 1;
		}
		// Opened without a phone (e.g. from ContactInfoActivity), an SMS goes to the contact's phone.
		if (TextUtils.isEmpty(mCurrentPhone)) {
			mCurrentPhone = mCurrentContact.getPhone();
		}

		initView();
	}

	
	private void initView() {
		mySkinView.setActivity(ChatActivity.this);
		mySkinView.initSkins();

		mBuddyName = (TextView) findViewById(R.id.tv_chat_contact_name);
		findViewById(R.id.btn_chat_activity_back).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.btn_chat_activity_call).setOnClickListener(
				mOnClickListener);

		infoView = (ChatInfoListView) findViewById(R.id.lv_chat_message_list);
		// Each pull to refresh shows up to one more page of older stored messages.
		infoView.setonRefreshListener(new ChatInfoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHistoryMessage();
				infoView.onRefreshComplete();
			}
		});
		mAdapter = new ChatMessageAdapter(ChatActivity.this);
		infoView.setAdapter(mAdapter);
		infoView.setOnTouchListener(mOnTouchListener);
		infoView.setOnItemClickListener(mOnItemClickListener);
		infoView.setOnItemLongClickListener(mItemLongClickLinstener);
		mDotOne = findViewById(R.id.view_dot_one);
		mDotTwo = findViewById(R.id.view_dot_two);

		mMessageView = getLayoutInflater().inflate(R.layout.layout_message_text, null);
		mRecordView = getLayoutInflater().inflate(R.layout.layout_message_record, null);

		mBtnRecord = (Button) mRecordView.findViewById(R.id.btn_record_audio);
		mBtnRecord.setOnTouchListener(mOnTouchListener);

		mEditText = (EditText) mMessageView.findViewById(R.id.et_chat_edit_message);
		mEditText.addTextChangedListener(mLengthWatcher);

		mBtnSendMsg = (Button) mMessageView.findViewById(R.id.btn_chat_send);
		mBtnSendMsg.setOnClickListener(mOnClickListener);
		mBtnMenu = (Button) mMessageView.findViewById(R.id.btn_chat_menu);
		mBtnMenu.setOnClickListener(mOnClickListener);

		// Kinds 0 and 1 lock the send mode by disabling the menu button; kind 2 keeps the default
		// SEND_MODE_MESSAGE and may switch to SMS.
		if (friendKind < 2) {
			if (friendKind == 0) {
				mSendMode = SEND_MODE_SMS;
				mEditText.setHint(R.string.hint_chatting_send_ip);
				mDotOne.setVisibility(View.GONE);
				mDotTwo.setVisibility(View.GONE);
			} else if (friendKind == 1) {
				mSendMode = SEND_MODE_MESSAGE;
				mEditText.setHint(R.string.hint_chatting_send_im);
			}
			mBtnMenu.setClickable(false);
			mBtnMenu.setBackgroundResource(R.drawable.btn_chat_send_mode_normal_gray);
		}

		mGestureDetector = new GestureDetector(mOnGestureListener);
		
		mViewList.add(mMessageView);
		// Non-buddies get only the text page, so the pager has one page and cannot reach
		// TAB_AUDIO.
		if (friendKind != 0) {
			mViewList.add(mRecordView);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager_message_layout);
		mViewPager.setAdapter(new ViewPagerAdapter(this, mViewList));
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		changeTab(TAB_MESSAGE);
		
		initData();
	}

	private void initData() {
		// The stored chat with this partner, oldest first; the table holds invitations too.
		for (FrsChatEntity stored : DbHelper.getInstance().getChatFromMessageList()) {
			if (TextUtils.equals(stored.getUser(), mCurrentUid) && TextUtils.isEmpty(stored.getMeetingId())) {
				mMessageList.add(0, stored);
			}
		}
		// The first page loads 50 ms later on the handler; the list then scrolls to its last row.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadHistoryMessage();
				infoView.setSelection(mAdapter.getCount());
			}
		}, 50);

		StringBuffer userInfo = new StringBuffer();
		String name = DataLogic.getInstance().getFriendName(mCurrentUid, mCurrentContact.getPhone());
		userInfo.append(name);
		// The online or offline suffix is added only when getUserStatus is nonzero.
		if (mCurrentContact.getUserStatus() != 0) {
			if (mCurrentContact.isOnline()) {
				userInfo.append("(在线)");
			} else {
				userInfo.append("(离线)");
			}
		}
		mBuddyName.setText(userInfo.toString());

		// Clears this partner's unread count, since the conversation is now open.
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE, mCurrentUid);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops and releases any voice message that is playing.
		closeMedia();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PublicUtil.hideKeyBoard(this, mEditText);
		mEditText.clearFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PublicUtil.hideKeyBoard(this, mEditText);
		mEditText.clearFocus();
	}

	
	private void loadHistoryMessage() {
		// Moves up to mPageCount messages off the end of mMessageList into the front of mShowList,
		// keeping their order. For example, 60 stored messages load as 25, then 25, then the last
		// 10; after that the list is empty and calls do nothing.
		int count = mMessageList.size();
		if (count > 0) {
			if (count > mPageCount) {
				count = mPageCount;
			}
			int j = mMessageList.size() - 1;
			for (int i = count; i > 0; i--, j--) {
				mShowList.add(0, mMessageList.remove(j));
			}
			// The adapter gets the same growing mShowList each time.
			mAdapter.setList(mShowList);
		}
	}


	private static final int FLING_MIN_DISTANCE = 150;
	private static final int FLING_MIN_VELOCITY = 150;

	private void changeTab(int position) {
		// With friendKind of 0 only the text page exists, so tab changes are ignored and the
		// pager and dots stay as they are.
		if (position != mCurrentTab && friendKind != 0) {
			mCurrentTab = position;
			if (position == TAB_MESSAGE) {
				mViewPager.setCurrentItem(TAB_MESSAGE);
				mDotOne.setBackgroundResource(R.drawable.dot_focused);
				mDotTwo.setBackgroundResource(R.drawable.dot_normal);
			} else if (position == TAB_AUDIO) {
				mViewPager.setCurrentItem(TAB_AUDIO);
				mDotOne.setBackgroundResource(R.drawable.dot_normal);
				mDotTwo.setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}

	private void stopRecord() {
		// A press released within 300 ms removes the pending mRunnable, so no recording ever
		// starts.
		getHandler().removeCallbacks(mRunnable);
		if (threadRecord != null) {
			closeVoipPopupWindow();
			// Recordings under 500 ms call endRecording(false) and show a toast; longer ones call
			// endRecording(true).
			if (System.currentTimeMillis() - startRecodingTime < 500) {
				threadRecord.endRecording(false);
				Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			} else {
				threadRecord.endRecording(true);
			}
		}
		// Reset on every path, so a later ACTION_UP or drag finds nothing to end.
		threadRecord = null;
		startRecodingTime = 0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void closeVoipPopupWindow() {
		if (mRecordWindow != null) {
			mRecordWindow.dismiss();
			mVoipAnim.stop();
		}
		if (mVoipTimer != null) {
			mVoipTimer.stop();
		}
	}

	private void showVoipPopupWindow() {
		// The popup view, animation and chronometer are inflated once and then reused for each
		// recording.
		if (mRecordWindow == null) {
			View v = getLayoutInflater().inflate(
					R.layout.layout_audio_record, null);
			mVoipAnim = (AnimationDrawable) ((ImageView) v
					.findViewById(R.id.iv_voip)).getDrawable();
			mVoipTimer = (Chronometer) v
					.findViewById(R.id.chronometer_voip);
			mRecordWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
		}
		mRecordWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		mVoipAnim.start();
		mRecordWindow.update();
		// The timer fires only once, after 21 s, and calls stopRecord; it is counted from when the
		// popup opens, not from the button press.
		mTimer = new CountDownTimer(21000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Toast.makeText(ChatActivity.this, "录音最大时长20秒",
						Toast.LENGTH_LONG).show();
				stopRecord();
			}
		};
		mTimer.start();
	}

	private void sendChatMessage() {
		Network network = new Network();
		if (!network.isNetworkAvailable(this)) {
			Toast.makeText(ChatActivity.this, R.string.network_fail_retry_later, Toast.LENGTH_SHORT).show();
		} else {
			// Text is trimmed, so input made only of spaces counts as empty and is not sent.
			String message = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(this, R.string.send_message_fail_empty, Toast.LENGTH_SHORT).show();
			} else {
				// IM mode sends the text itself to the contact's XMPP address. SMS mode wraps it
				// in getSmsContent XML and sends it over XMPP to MessageContent.SMS_CENTER.
				if (mSendMode == SEND_MODE_MESSAGE) {
					String curXmppUrl = mCurrentContact.getXmppUrl();
					if (TextUtils.isEmpty(curXmppUrl)) {
						Toast.makeText(this, R.string.send_message_fail_xmppurl, 3000).show();
					} else {
						try {
							if (XmppManager.getXmppManager()
									.sendChat(curXmppUrl, message)) {
								// The input is cleared and the message stored only when sendChat
								// returns true; on false or an exception the text stays for a
								// retry.
								mEditText.setTextKeepState("");
								putMessageToDB(new FrsChatEntity(System.currentTimeMillis(),
										mCurrentUid, FrsChatEntity.MESSAGE_TO, message));
							} else {
								Toast.makeText(ChatActivity.this, "消息发送失败，请重新发送", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(
											this,
											(mSendMode == SEND_MODE_SMS) ? R.string.send_message_fail_sms
													: R.string.send_message_fail_IM,
											Toast.LENGTH_SHORT).show();
							Log.e(TAG, e.toString());
						}
					}
				} else {
					String smsContent = getSmsContent(mCurrentPhone, message);
					try {
						if (XmppManager.getXmppManager().sendChat(MessageContent.SMS_CENTER,
								smsContent)) {
							mEditText.setTextKeepState("");
							// The stored record holds the plain text and the MESSAGE_SMS_TO type,
							// not the XML that was sent.
							putMessageToDB(new FrsChatEntity(System.currentTimeMillis(),
									mCurrentUid, FrsChatEntity.MESSAGE_SMS_TO, message));
						} else {
							Toast.makeText(ChatActivity.this, "消息发送失败，请重新发送", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(
										this,
										(mSendMode == SEND_MODE_SMS) ? R.string.send_message_fail_sms
												: R.string.send_message_fail_IM,
										Toast.LENGTH_SHORT).show();
						Log.e(TAG, e.toString());
					}
				}
			}
		}
	}

	/**
	 * Shows a sent message and stores it with its conversation (DataLogic.WHAT_PUT_MESSAGE_TO_DB).
	 */
	private void putMessageToDB(FrsChatEntity message) {
		// Stamps the partner phone before the entity is shown and queued.
		message.setBuddyPhone(mCurrentPhone);
		mAdapter.addMessage(message);
		infoView.setSelection(mAdapter.getCount());
		// sendMessage would drop an earlier one still queued; each sent message must be stored
		DataLogic.getInstance().sendMessageDeley(DataLogic.WHAT_PUT_MESSAGE_TO_DB, message, 0);
	}

	/**
	 * Builds one MSG_SMS request: the sender uid comes from PreferencesConfig, and the only
	 * recipient is the phone after PublicUtil.dealWithPrefix. The result is the toCvttXml form.
	 */
	public static String getSmsContent(String phone, String content) {
		MessageContent msgContent = new MessageContent();
		msgContent.setFromName("发送者");
		msgContent.setFromUid(PreferencesConfig.getUserNumber());
		msgContent.setType("MSG_SMS");
		msgContent.setContent(content);
		Vector<UserNode> toList = new Vector<UserNode>();
		UserNode toUser = new UserNode();
		toUser.setToname("接收者");
		toUser.setUid(PublicUtil.dealWithPrefix(phone));
		toList.add(toUser);
		msgContent.setToList(toList);
		return msgContent.toCvttXml();
	}

	private void showSendModeDialog() {
		new AlertDialog.Builder(this).setTitle("发送模式选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { "IM", "短信" }, mSendMode, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The chosen item index is stored directly: 0 (IM) is
								// SEND_MODE_MESSAGE and 1 (SMS) is SEND_MODE_SMS, so the items
								// must stay in this order.
								mSendMode = which;
								int hint = R.string.hint_chatting_send_im;
								if (mSendMode == SEND_MODE_SMS) {
									hint = R.string.hint_chatting_send_ip;
								}
								mEditText.setHint(hint);
							}
						}).setNegativeButton("取消", null).show();
	}

	private void playAudio(String filePath) {
		Uri uri;
		try {
			// Playback toggles: while any clip plays, a tap only stops it, even on a different
			// message, and the next tap starts the new clip.
			if (mMediaPlayer != null) {
				closeMedia();
			} else {
				uri = Uri.parse("file://" + filePath);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.setLooping(false);
				// prepare blocks until the local file is ready; the listener is set after start
				// and runs completionListener when the clip ends.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(completionListener);
				// The adapter marks the playing file by path so its row can show the playing
				// state; null clears it.
				mAdapter.setPlayingAudio(filePath);
				mAdapter.notifyDataSetChanged();
			}
		} catch (IllegalArgumentException e) {
			Toast.makeText(this, "抱歉，该条语音无法播放！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (SecurityException e) {
			Toast.makeText(this, "抱歉，该条语音无法播放！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Toast.makeText(this, "抱歉，该条语音无法播放！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this, "抱歉，该条语音无法播放！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void closeMedia() {
		try {
			// Safe to call when nothing plays; any exception from stop or release is swallowed.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				mAdapter.setPlayingAudio(null);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void handleDataEvent(Object sender, int id, Object param) {
		// Events from other senders are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (id) {
			case DataLogic.WHAT_UPDATE_AUDIO_MARKREAD:
				if (param != null) {
					mAdapter.updateMessage((FrsChatEntity) param);
				}
				break;
			case DataLogic.WHAT_REVEIVE_NEW_MESSAGE:
				// After resetting the new-message count, this case continues into the audio message
				// handling.
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_RESET_NEW_MESSAGE, mCurrentUid);
				// falls through to the audio message handling below
			case DataLogic.WHAT_SEND_AUDIO_MESSAGE:
				// A null payload shows the send-failure toast in either case. Messages for another
				// user only set isPlaySound; they are not added here.
				if (param != null) {
					FrsChatEntity chatMsg = (FrsChatEntity) param;
					if (!TextUtils.isEmpty(chatMsg.getUser())) {
						if (chatMsg.getUser().equals(mCurrentUid)) {
							mAdapter.addMessage(chatMsg);
							infoView.setSelection(mAdapter.getCount());
							SsoundApplication.isPlaySound = true;
						} else {
							SsoundApplication.isPlaySound = true;
						}
					}
				} else {
					Toast.makeText(ChatActivity.this, "发送录音失败！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case DataLogic.WHAT_RECORD_AUDIO_ERROR:
				String msg = null;
				// Shows the payload string when one is given, otherwise a default failure text.
				if (param == null) {
					msg = "发送录音失败！";
				} else {
					msg = (String) param;
				}
				Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void registerListener() {
		// While registered, DataLogic events reach handleDataEvent.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

}
