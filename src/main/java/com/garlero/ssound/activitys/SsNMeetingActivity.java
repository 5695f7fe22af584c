/*
 * Runs the in-call screen of a voice meeting, for either the creator or a joined participant, on
 * top of the shared MeetingManager and DataLogic singletons. onCreate builds the member grid from
 * DataLogic's shared contact list, opens the microphone and marks the meeting active;
 * handleDataEvent then updates member node IDs and the grid as join, leave, mic, close and error
 * events arrive. Ending goes through closeMeeting, which asks the manager to leave or close and
 * then waits behind a progress dialog for a close event or a 40-second timeout. A normal end
 * writes a call log entry through DbHelper, saves invitation counts and clears the shared contact
 * list before finishing. Speakerphone and volume changes made here are undone in onDestroy.
 */
package com.garlero.ssound.activitys;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.HttpInterface;
import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.SsMeetingGridViewAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.entity.MeetintReturnEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.ssound.widget.Switch;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.FrsMeetingContent;

import java.util.ArrayList;
import java.util.TimerTask;

public class SsNMeetingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Intent extra names read in onCreate: EXTRA_KEY picks the mode, EXTRA_MEETING_BUDDY names the
	 * creator, and the two phone-list strings are passed to DataLogic.getContactInfo to resolve
	 * members to show and members to invite.
	 */
	public static final String EXTRA_KEY = "key";
	public static final String EXTRA_MEETING_BUDDY = "buddy";
	public static final String EXTRA_MEETING_CALLNUMBER="callnumber";
    public static final String EXTRA_MEETING_PHONELIST="phonelist";
    public static final String EXTRA_MEETING_PHONELIST_TOSENDMSG="phonelisttosendmsg";
	/**
	 * MSG_SHOW has the same value, 0, as MSG_UPDATE, but the two go to different handlers
	 * (ssHandler and mHandler), so they never meet.
	 */
	protected static final int MSG_SHOW = 0;
	private static final String TAG = "SsMeetingActivity";
	// 1: meeting creator, 2: joined participant
	public int mode = 1;
	private TextView mTimeText;
	private Switch mSwitch;
	private LinearLayout mMicrophoneLayout;
	private LinearLayout mEarpieceLayout;
	private ImageView mPortraitImg;
	private TextView mStatusText;
	private Button mStopBtn;
	CustomDialog mProgressDialog;
	private GridView memberGrid;
	private SsMeetingGridViewAdapter adapter;
	private String buddyPhone;
	/**
	 * Copy of the shared contact list made in onCreate; joiners not already in it are appended by
	 * WHAT_MEETING_ADD_THEM, and it is set to null in the forced-close path of closeMeeting.
	 */
	private ArrayList<ContactEntity> memberList = new ArrayList<ContactEntity>();
	/**
	 * Meeting duration in seconds, last value pushed by mListener; callEnd writes it to the log.
	 */
	private int callTime;
	/**
	 * Volume read from preferences at start; onDestroy writes it back to the music and system
	 * streams, and callEnd writes it back to the music stream.
	 */
	private int volume = 0;
	private String callNumber;
	private String phoneListCurrent;
    private String phoneListToSendMsg;
	/**
	 * Call log type chosen in onCreate from the mode and written by callEnd as a string.
	 */
	private int recordType;
	// The meeting's id, kept for the call log: the manager clears its own when the meeting ends.
	private String meetingId;
    /**
     * Timeout posted by showProgressDialog 40 s after a leave or close request. It acts only if
     * the dialog is still showing, meaning no close event has dismissed it; it then drops the
     * meeting locally with MeetingLeave(false), finishes and clears the conference ID. The toast
     * uses the application context because the activity is already finishing.
     */
    private Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				MeetingManager.getMeetingManager().setOnMeeting(false);
				MeetingManager.getMeetingManager().MeetingLeave(false);
				finish();
				Toast.makeText(SsoundApplication.getApplication(), "服务器连接超时,系统已为您自动退出会议...", Toast.LENGTH_SHORT).show();	
				Log.i(TAG, "&&&&&&&&&&&&&---ConfID-01 ");
				MeetingManager.getMeetingManager().setConfId(null);
			}
		}
    	
    };
	/**
	 * Renders callTime through MeetingManager.callTimeToString; onCreate starts the view at
	 * 00:00:00 before the first update.
	 */
	private void refreshCallTime() {
		mTimeText.setText(MeetingManager.callTimeToString(callTime));
	}

	/**
	 * Message codes for mHandler only.
	 */
	private static final int MSG_UPDATE = 0;
	private static final int MSG_FINISH = 1;
	private static final int MSG_CALLEND = 2;

	/**
	 * Called by MeetingManager with the elapsed seconds; the value is stored and the view update
	 * goes through mHandler, so the TextView is touched on the handler's thread rather than the
	 * caller's.
	 */
	private MeetingManager.CallTimeListener mListener = new MeetingManager.CallTimeListener() {

		@Override
		public void onTimeUpdated(int timeSeconds) {
			callTime = timeSeconds;
			mHandler.sendEmptyMessage(MSG_UPDATE);
		}
	};

	/**
	 * When run, posts MSG_CALLEND so onCallEnd runs on the handler's thread; onDestroy cancels it
	 * and nulls the field.
	 */
	private TimerTask mEndTask = new TimerTask() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_CALLEND);
		}
	};

	/**
	 * Handles MSG_UPDATE, MSG_FINISH and MSG_CALLEND. MSG_FINISH ends without writing a call log
	 * but still saves invitation counts; the counts are added and serialized before the shared
	 * list is cleared, since clearing first would lose them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				refreshCallTime();
				break;

			case MSG_FINISH:
				Log.e(TAG, "==========>SsMeeting Finish!!");
				DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
    			DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
    			DataLogic.getAddContactList().clear();
    			MeetingManager.getMeetingManager().setOnMeeting(false);
				finish();
				break;
			case MSG_CALLEND:
				onCallEnd();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssmeeting);
		// The conference ID is taken first, because the manager clears its own copy when the
		// meeting ends and callEnd still needs it.
		meetingId = MeetingManager.getMeetingManager().getConfId();
		SsContactActivity.bChangSound=true;
		Log.e(TAG, "=========>SsMeeting OnCreate!!");
		Log.e(TAG, "DataCounts!! :" + DataLogic.getAddContactList().size());
		// A missing extra falls back to 1, so the screen opens in creator mode.
		mode = getIntent().getIntExtra(EXTRA_KEY, 1);
		buddyPhone = getIntent().getStringExtra(EXTRA_MEETING_BUDDY);
		callNumber = getIntent().getStringExtra(EXTRA_MEETING_CALLNUMBER);
        phoneListCurrent = getIntent().getStringExtra(EXTRA_MEETING_PHONELIST);
        Log.e(TAG, "PhoneList " + phoneListCurrent);
        phoneListToSendMsg = getIntent().getStringExtra(EXTRA_MEETING_PHONELIST_TOSENDMSG);
        Log.e(TAG, "PhoneListToSendMsg " + phoneListToSendMsg);

		memberGrid = (GridView) findViewById(R.id.gridview);
		mPortraitImg = (ImageView) findViewById(R.id.img_portrait);
		mMicrophoneLayout = (LinearLayout) findViewById(R.id.ll_microphone);
		mEarpieceLayout = (LinearLayout) findViewById(R.id.ll_earpiece);
		mStatusText = (TextView) findViewById(R.id.tv_status);
		mTimeText = (TextView) findViewById(R.id.tv_time);
		mSwitch = (Switch) findViewById(R.id.switchWidget);
		mSwitch.setOnCheckedChangeListener(this);
		mStopBtn = (Button) findViewById(R.id.meeting_btn_stop);
		mTimeText.setText("00:00:00");
		Bitmap bitmap = PublicUtil.getUserPortrait();
		
		if (bitmap != null) {
			mPortraitImg.setImageBitmap(bitmap);
		}
		
		
		setEvents();

		// Speakerphone starts off so audio goes to the earpiece; the switch turns it back on
		// through onCheckedChanged.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		volume = PreferencesConfig.getUseSound();
		
		// The microphone is opened before any flag is set; isMicroPhoneOn is set to match further
		// down.
		MeetingManager.getMeetingManager().MicOpen(true);
		
		Log.e(TAG, "==============> SsMeeting volume start: "+ volume);
		
		ArrayList<ContactEntity> nodeList = new ArrayList<ContactEntity>();
		// Existing participants' node IDs are captured before the shared contact list may be
		// replaced below. This only happens when rejoining a live meeting or joining as a
		// participant. Otherwise the IDs would be lost.
		if(DataLogic.getAddContactList().size() != 0 && (MeetingManager.getMeetingManager().getOnMeeting() || mode == 2))
		{
			for (ContactEntity cont : DataLogic.getAddContactList()) {

				Log.e(TAG, "==============> UserNodeID1" + cont.getUserNodeID());
				if(!TextUtils.isEmpty(cont.getUserNodeID()))
				{
					nodeList.add(cont);
					Log.e(TAG, "==============> UserNodeID2" + cont.getUserNodeID());
				}
			}
		}

		// The shared list is replaced only when the phone list resolves to contacts; otherwise the
		// existing shared list is shown as is.
		if (phoneListCurrent != null && DataLogic.getInstance().getContactInfo(phoneListCurrent)!=null)
		{
			DataLogic.setAddContactList(DataLogic.getInstance().getContactInfo(phoneListCurrent));
		}
		memberList.addAll(DataLogic.getAddContactList());
		
		// Node IDs are copied back by phone number. For example, if a saved entry had phone 1001
		// and node ID n7, the new member with phone 1001 gets n7; members with no match keep what
		// they had.
		if(nodeList.size() != 0)
		{
			for(ContactEntity member : memberList)
			{
				for(ContactEntity cont : nodeList)
				{
					if(cont.getPhone().equals(member.getPhone()))
					{
						member.setUserNodeID(cont.getUserNodeID());
					}
				}
			}
		}
		
		// buddyPhone is compared with each member's user field, not the phone field, and every
		// match is marked as creator.
		if(!TextUtils.isEmpty(buddyPhone))
		{
			for (ContactEntity entity : memberList) {
				if(buddyPhone.equals(entity.getUser()))
				{	
					entity.setUserCreate(buddyPhone);
				}
			}
		}

		// The adapter gets the mode; only creator mode shows the add tag below.
		adapter = new SsMeetingGridViewAdapter(this, mode, memberList);
		memberGrid.setAdapter(adapter);
		memberGrid.setClickable(true);
		// Both start with the microphone flag on, as MicOpen(true) above opened it. recordType
		// becomes the call log type: 0 for creator, 1 for participant.
		if (mode == 1) {
			adapter.setShowAddTag(true);
			recordType = 0;
			isMicroPhoneOn = true;
			if(phoneListToSendMsg != null)
			{
				// Invitations are sent only by a creator who was given a list of phones to invite;
				// the task runs off the main thread.
				new SendMessageTask().execute();
			}

		} else if (mode == 2) {
			adapter.setShowAddTag(false);
			recordType = 1;
			isMicroPhoneOn = true;
		}

		// Registered here so call-time updates reach mListener; onDestroy unregisters it.
		MeetingManager.getMeetingManager().registerListener(mListener);

		

		// bAddMeeting stays true until the user first taps the microphone. Until then a remote
		// mic-off event (WHAT_MEETING_MIC) is mirrored locally.
		bAddMeeting = true;
		MeetingManager.getMeetingManager().setOnMeeting(true);
	}
	
	

	/**
	 * Wires the microphone, earpiece, stop button and member grid handlers; onCreate calls it
	 * after every view has been found.
	 */
	private void setEvents() {
		mMicrophoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first manual tap ends the window in which remote mic events are copied (see
				// WHAT_MEETING_MIC).
				bAddMeeting=false;
				switchMicroPhone();
			}
		});
		mEarpieceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "===================>Earphone click!");
				switchEarpiece();
			}
		});

		mStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "stop meeting");
				// Same path as confirming the back-key dialog.
				closeMeeting();
			}
		});

		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A member whose name is exactly NEWONE sets RESULT_OK, on the parent activity
				// when there is one, and finishes; any other member is only logged.
				String text = memberList.get(position).getName();
				if (TextUtils.equals(text, "NEWONE")) {
					Log.d(TAG, "new member");
					if (getParent() == null) {
						setResult(RESULT_OK);
					} else {
						getParent().setResult(RESULT_OK);
					}
					finish();

				} else {
					Log.d(TAG, "member clicked");
				}
			}
		});

		memberGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Move events are consumed so the grid does not scroll; taps still reach the item
				// click listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		Log.e(TAG, "==============> SsMeeting onDestroy!!");
		
		// Removes the pending timeout so mRunnable cannot fire after the activity is gone.
		getHandler().removeCallbacks(mRunnable);
		dismissProgressDialog();
		SsContactActivity.bChangSound=false;
		// Turns the speakerphone back on at exit, undoing the off setting from onCreate.
		audioManager.setSpeakerphoneOn(true);
		// A muted earpiece is unmuted, with the voice-call volume it had.
		if (!isEarpieceOn) {
			audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastVolume, 0);
		}
		
		 // Music and system streams both go back to the volume read from preferences in onCreate.
		 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
         //恢复系统音量
		 
		 audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_PLAY_SOUND);
		 Log.e(TAG, "==============> SsMeeting volume zuihoudezuihou: "+ volume);
		
		// Paired with registerListener in onCreate.
		MeetingManager.getMeetingManager().unregisterListener(mListener);
		// The null check makes a second pass safe, because the field is cleared after cancel.
		if(mEndTask != null){
			mEndTask.cancel();
			mEndTask = null;
		}
		super.onDestroy();
		if(PreferencesConfig.LOG_ENABLE) Log.i(TAG, "=============>onDestroy");
	}
	

	private AudioManager audioManager;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch state maps directly to speakerphone on or off.
		audioManager.setSpeakerphoneOn(isChecked);
	}

	// 听筒按钮打开，关闭状态控制
	private boolean isEarpieceOn = true;
	/**
	 * Voice-call and system volumes saved when the earpiece is muted, restored when it is unmuted,
	 * and used by onDestroy to restore the voice-call stream.
	 */
	private int lastVolume = 0;
	private int lastSystemVolume = 0;
	/**
	 * Toggles isEarpieceOn, mutes or unmutes the voice-call stream, and then restyles the earpiece
	 * button to match.
	 */
	private void switchEarpiece() {
		isEarpieceOn = !isEarpieceOn;
		audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, !isEarpieceOn);
		// Muting saves both volumes before setting them to 0, so the later restore has real
		// values. For example, a voice-call volume of 5 is stored in lastVolume, set to 0, and set
		// back to 5 on the next tap.
		if(!isEarpieceOn)
		{
			lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			lastSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
			Log.e(TAG, "===========>Store Call Voise volume: "+ lastVolume);
			Log.e(TAG, "===========>Store System Voise volume: "+ lastSystemVolume);
		}
		else
		{
			// The restore shows the volume UI and plays a sound, while the mute step passes no
			// flags.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, lastSystemVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			Log.e(TAG, "===========>Resume Call Voise volume: "+ lastVolume);
			Log.e(TAG, "===========>Resume System Voise volume: "+ lastSystemVolume);
		}
		
		ImageView green = (ImageView) mEarpieceLayout
				.findViewById(R.id.img_greenlight2);
		ImageView earpiece = (ImageView) mEarpieceLayout
				.findViewById(R.id.img_earpiece);
		TextView earText = (TextView) mEarpieceLayout
				.findViewById(R.id.tv_earpiece);
		if (isEarpieceOn) {
			Log.d(TAG, "听筒已打开");
			// 如果听筒是打开的 则将图片相关样式恢复以未点击时的样式显示
			mEarpieceLayout
					.setBackgroundResource(R.drawable.ss_meeting_earpiece_bg_enable);
			green.setImageResource(R.drawable.ss_meeting_greenlight);
			earpiece.setImageResource(R.drawable.ss_meeting_earpiece);
			earText.setText(getResources().getString(R.string.text_earpiece_open));
		} else {
			Log.d(TAG, "听筒已关闭");
			// 如果听筒是关闭的 则将图片相关样式恢复以点亮时的样式显示
			mEarpieceLayout
					.setBackgroundResource(R.drawable.ss_meeting_earpiece_bg_disable);
			green.setImageResource(R.drawable.ss_meeting_redlight);
			earpiece.setImageDrawable(PublicUtil.ImageGrey(getResources().getDrawable(R.drawable.ss_meeting_earpiece)));
			earText.setText(getResources().getString(R.string.text_earpiece_closed));
		}

	}

	// 麦克风按钮打开，关闭状态控制
	private boolean isMicroPhoneOn = false;

	/**
	 * Flips isMicroPhoneOn, passes the new state to MeetingManager.MicOpen, and restyles the
	 * microphone button; the WHAT_MEETING_MIC handler sets the flag first and then calls this, so
	 * the flip starts from that value.
	 */
	private void switchMicroPhone() {
		isMicroPhoneOn = !isMicroPhoneOn;
		MeetingManager.getMeetingManager().MicOpen(isMicroPhoneOn);

		ImageView green = (ImageView) mMicrophoneLayout
				.findViewById(R.id.img_greenlight1);
		ImageView microphone = (ImageView) mMicrophoneLayout
				.findViewById(R.id.img_microphone);
		TextView microText = (TextView) mMicrophoneLayout
				.findViewById(R.id.tv_microphone);
		if (isMicroPhoneOn) {
			Log.d(TAG, "麦克风已打开");
			// 如果麦克风是打开的 则将图片相关样式恢复以未点击时的样式显示
			mMicrophoneLayout
					.setBackgroundResource(R.drawable.ss_meeting_microphone_bg_enable);
			green.setImageResource(R.drawable.ss_meeting_greenlight);
			microphone.setImageResource(R.drawable.ss_meeting_microphone);
			microText.setText(getResources().getString(R.string.text_microphone_open));
		} else {
			Log.d(TAG, "麦克风已关闭");
			// 如果麦克风是关闭的 则将图片相关样式恢复以点亮时的样式显示
			mMicrophoneLayout
					.setBackgroundResource(R.drawable.ss_meeting_microphone_bg_disable);
			green.setImageResource(R.drawable.ss_meeting_redlight);
			 microphone.setImageDrawable(PublicUtil.ImageGrey(getResources().getDrawable(R.drawable.ss_meeting_microphone)));
			microText.setText(getResources().getString(R.string.text_microphone_closed));
		}
	}

	/**
	 * Entry point for MSG_CALLEND and the close events; it only delegates to callEnd.
	 */
	private void onCallEnd() {
		callEnd();
	}

	/**
	 * Writes the meeting's call log entry, restores the music volume, saves invitation counts,
	 * clears the shared list and finishes with RESULT_CANCELED.
	 */
	private void callEnd() {
		String data = "语音通话" + " 通话时长:"
				+ MeetingManager.callTimeToString(callTime);

		// 会议的开始时间记录
		long callStartTime = MeetingManager.getMeetingManager()
				.getCallStartTime();
		// The start time reported by MeetingManager serves as entry ID and date, so two meetings
		// would share an entry only if they had the same start time.
		FrsChatEntity frscallLog = new FrsChatEntity(callStartTime);
		frscallLog.setId(String.valueOf(callStartTime));
		frscallLog.setPhone(getCallPhone(callNumber));
		frscallLog.setType(Integer.toString(recordType));
		frscallLog.setDate(String.valueOf(callStartTime));

		// 会议的通话时长
		frscallLog.setTimelongs(callTime);

		// 会议的ID号
		frscallLog.setMeetingId(meetingId);
		// callNumber is stored both as phone and user; getCallPhone returns it unchanged.
		frscallLog.setUser(callNumber);
		frscallLog.setContent("会议记录");
		frscallLog.setMeetingName("普通会话");
		// The meeting password field holds the meeting ID kept in onCreate.
		frscallLog.setMeetingPwd(meetingId);
		
		// 参与会议成员
		if (phoneListCurrent != null)
			frscallLog.setPhoneList(phoneListCurrent);
		else {

			// The size check keeps deleteCharAt off an empty builder. With phones 1001 and 1002
			// the builder holds "1001,1002," and trimming the last character gives "1001,1002".
			if (DataLogic.getAddContactList().size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (ContactEntity entity : DataLogic.getAddContactList()) {
					sb.append(entity.getPhone() + ",");
				}
				sb.deleteCharAt(sb.length() - 1);
				phoneListCurrent = sb.toString();
				frscallLog.setPhoneList(phoneListCurrent);
			}
		}

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("callduration", Integer.toString(callTime));
			Log.v("calldate",
					String.valueOf(callStartTime));
			Log.v("callType", Integer.toString(recordType));
		}

		// The database write also notifies DataLogic listeners so the call log adapter can
		// refresh.
		putCallLogToDB(frscallLog);
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		 Log.e(TAG, "==============> SsMeeting volume zuihou: "+ volume);
		 
		// Counts must be added and serialized before the list is cleared below, as the count step
		// reads that list.
		DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
		DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
		DataLogic.getAddContactList().clear();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Returns its argument as it is.
	 */
	private static String getCallPhone(String phone) {
		return phone;
	}

	/**
	 * Stores the entry through DbHelper, then sends WHAT_UI_ADD_CALL_LOG_ADAPTER with it through
	 * DataLogic.
	 */
	private static void putCallLogToDB(FrsChatEntity frscallLog) {
		DbHelper.getInstance().putMessage(frscallLog);
		// notify that the message records were updated
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER, frscallLog);

	}

	/**
	 * Ends the meeting by mode. A participant leaves with notification, and a creator with a
	 * conference ID closes it for everyone; both then wait behind the progress dialog for a close
	 * event in handleDataEvent or the 40 s timeout in mRunnable. A creator with no conference ID
	 * cleans up locally and finishes at once.
	 */
	private void closeMeeting() {
		
		if (mode == 2) {
				Log.i(TAG, "==========Leave Meeting ");
				// 如果是参加会议就直接退出会议对方会收到成员离开提示
				MeetingManager.getMeetingManager().MeetingLeave(true);
				showProgressDialog("正在退出会议请稍后...");
		} else {
			// An empty conference ID means the meeting has already been ended, so there is nothing
			// to close on the server.
			if(!TextUtils.isEmpty(MeetingManager.getMeetingManager().getConfId()))
			{	
				Log.i(TAG, "==========Close Meeting ");
				// 创建者退出会议，其他成员将一起退出会议
				MeetingManager.getMeetingManager().MeetingClose();
				showProgressDialog("正在结束会议请稍后...");
			}
			else
			{
				Toast.makeText(this, "会议已经被强制结束", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "==========Force Close Meeting ");
				
				DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
				DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
				DataLogic.getAddContactList().clear();
				MeetingManager.getMeetingManager().MeetingLeave(false);
				MeetingManager.getMeetingManager().setOnMeeting(false);
				// The grid's data and adapter are dropped on this immediate exit path only.
				memberList = null;
				adapter = null;
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Builds a non-cancelable loading dialog and starts the 40000 ms timeout;
	 * dismissProgressDialog and onDestroy remove what this sets up.
	 */
	private void showProgressDialog(String msg) {
		mProgressDialog = CustomDialog.createLoadingDialog(this, 0, msg, 0,
				null, false);
		mProgressDialog.setCancelable(false);
		getHandler().postDelayed(mRunnable, 40000);
	}

	/**
	 * The field is reset only when the dialog was showing; a dialog that is not showing stays
	 * referenced.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Shows toasts posted by ShowMsg; the handler is built with the activity, so toasts run on
	 * that thread even when ShowMsg is called from SendMessageTask's background thread.
	 */
	Handler ssHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW: {
				String content = msg.getData().getString("content");
				int duration = msg.getData().getInt("duration");
				Toast.makeText(SsNMeetingActivity.this, content, duration)
						.show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Packs the text and duration into a Bundle and posts them to ssHandler instead of calling
	 * Toast directly, which lets background code report failures.
	 */
	private void ShowMsg(final String content, final int duration) {
		Message msg = new Message();
		msg.what = MSG_SHOW;
		Bundle bd = new Bundle();
		bd.putString("content", content);
		bd.putInt("duration", duration);
		msg.setData(bd);
		ssHandler.sendMessage(msg);
	}

	/**
	 * Builds an invitation for a single contact from the current conference ID, start time and
	 * shared contact list, and sends it over XMPP; failures are reported through ShowMsg.
	 */
	private void sendMeetingChatMessage(ContactEntity contact) {

		FrsMeetingContent meetingContent = new FrsMeetingContent();
		meetingContent.setMeetingName("普通会话");
		this.setTitle("普通会话");

		meetingContent.setContent(MeetingManager.getMeetingManager().getConfId());
		meetingContent.setMeetingId(MeetingManager.getMeetingManager().getConfId());

		meetingContent.setMeetingStartTime(String.valueOf(MeetingManager.getMeetingManager()
				.getCallStartTime()));

		StringBuilder sb = new StringBuilder();
		for (ContactEntity entity : DataLogic.getAddContactList()) {
			sb.append(entity.getPhone() + ",");
		}
		// The trailing comma is trimmed, which needs at least one contact in the shared list.
		sb.deleteCharAt(sb.length() - 1);
		meetingContent.setPhoneList(sb.toString());
		phoneListCurrent = sb.toString();

		String user = contact.getXmppUrl();
		Log.d(TAG, "=========> User:" + user);

		// A contact without an XMPP address cannot be reached, so the send stops with a failure
		// message.
		if (TextUtils.isEmpty(user)) {
			ShowMsg(getString(R.string.send_message_fail_xmppurl),3000);
			return;
		}

		String smsContent = getSmsContent(meetingContent);
		Log.v("ChatActivity", smsContent);
		try {
			String packetId = XmppManager.getXmppManager().sendChat2(user,
					smsContent);
			// sendChat2 returning an empty packet ID is treated as a failed send.
			if (TextUtils.isEmpty(packetId)) {
				ShowMsg("消息发送失败，请重新发送", Toast.LENGTH_SHORT);
				return;
			} else {
				return;
			}
		} catch (Exception e) {
			ShowMsg(getString(R.string.send_message_fail_IM), Toast.LENGTH_SHORT);
			return;
		}

	}

	// 批量发送信息
	private void sendChatMessage( final FrsMeetingContent msg) {
		// With no network nothing is sent and a retry message is shown.
		if (!new Network().isNetworkAvailable(this)) {
			ShowMsg(getString(R.string.network_fail_retry_later), Toast.LENGTH_SHORT);
			return;
		} else {
			// Recipients are resolved from the invite phone list; when none resolve, a report with
			// that list is sent over HTTP instead of messages.
			ArrayList<ContactEntity> membersToSendMsg = DataLogic.getInstance().getContactInfo(phoneListToSendMsg);
			if(membersToSendMsg == null || membersToSendMsg.size() == 0)
			{
				HttpInterface.sendReportAsync(XmppConfiguration.getUserName(),
                        "phone me,phoneListToSendMsg:  " + phoneListToSendMsg);
			}			
			else
			{
                for (int i = 0; i < membersToSendMsg.size(); i++) {
                    Log.d(TAG, "index:" + i);
                    ContactEntity contact = membersToSendMsg.get(i);
                    String user = contact.getXmppUrl();
                    Log.d(TAG, "=========> User:" + user);
                    // Contacts without an XMPP address are skipped and the loop goes on.
                    if (TextUtils.isEmpty(user)) {
                        Log.d(TAG, "=========> User: NULL");
                        continue;
                    }
                    
                    Log.d(TAG, "=========> User:" + msg.toString());
                    String smsContent = getSmsContent(msg);
                    try {
                        Log.d(TAG, user);
                        Log.d(TAG, smsContent);
                        String packetId = XmppManager.getXmppManager().sendChat2(user,
                                smsContent);
                        // An empty packet ID stops the loop, so the remaining recipients get no
                        // invitation.
                        if (TextUtils.isEmpty(packetId)) {
                            ShowMsg("消息发送失败，请重新发送", Toast.LENGTH_SHORT);
                            return;
                        } else {
                            Log.d(TAG, "=========> User: YES" + user);
                            continue;
                        }
                    } catch (Exception e) {
                        // An exception shows a message but, unlike an empty packet ID, lets the
                        // loop go on to the next recipient.
                        ShowMsg(getString(R.string.send_message_fail_IM), Toast.LENGTH_SHORT);
                    }
                }
			}
	    }
	}
	/**
	 * True from onCreate until the first microphone tap; while true, WHAT_MEETING_MIC events with
	 * false are acted on.
	 */
	private boolean bAddMeeting = false;
	@Override
	public void handleDataEvent(Object sender, int type, Object object) {
		// Only events sent by the DataLogic singleton are handled; others are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (type) {
			// a participant left the meeting
			case DataLogic.WHAT_MEETING_LEAVE_THME: {

				// The event object is matched against node IDs; every member with that ID gets a
				// null node ID and the grid is refreshed.
				for (ContactEntity entity : memberList) {
					if (object.equals(entity.getUserNodeID()))
					{
						entity.setUserNodeID(null);
						if (!TextUtils.isEmpty(entity.getName())) {
							Log.d(TAG, entity.getName() + "已离开会议");
						} else {
							Log.d(TAG, entity.getPhone() + "已离开会议");
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

				break;

			// meeting finished / host finished the meeting
			case DataLogic.WHAT_MEETING_QUIT:
			// Both end the meeting, and a participant sees a toast. WHAT_MEETING_QUIT carries its
			// own message text and WHAT_MEETING_CLOSE_SUCCESS means the host ended it. Node IDs are
			// cleared and the conference ID reset before onCallEnd writes the log, which takes the
			// meeting ID kept in onCreate.
			case DataLogic.WHAT_MEETING_CLOSE_SUCCESS:
				// Sends WHAT_UPDATE_ADDCONTACTLIST through DataLogic before the local cleanup.
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_ADDCONTACTLIST, null);
				dismissProgressDialog();
				MeetingManager.getMeetingManager().setConfId(null);
				Log.i(TAG, "&&&&&&&&&&&&&---ConfID-02 zheng chang");
				if (mode == 2) {
					if(type == DataLogic.WHAT_MEETING_QUIT)
					{
						PublicUtil.showToast(SsNMeetingActivity.this, (String)object, Toast.LENGTH_LONG);
					}
					else
					{
						PublicUtil.showToast(SsNMeetingActivity.this, "主持人结束会议", Toast.LENGTH_LONG);
					}
				}
				for (ContactEntity entity : memberList) {
					if (!TextUtils.isEmpty(entity.getUserNodeID()))
					{	
						entity.setUserNodeID(null);
					}
				}
				MeetingManager.getMeetingManager().setOnMeeting(false);
				// Writes the call log and finishes; the meeting ID comes from the field set in
				// onCreate, not from the conference ID cleared above.
				onCallEnd();
				
				break;

			// a participant joined the meeting
			case DataLogic.WHAT_MEETING_ADD_THEM: {
				// Members are matched by phone; a match gets the new node ID, and a phone not in
				// the list becomes a new member.
				MeetintReturnEntity meetingReturn = (MeetintReturnEntity)object;
				Boolean bHave = false;

				for (ContactEntity entity : memberList) {
					if (meetingReturn.getUserPhone().equals(entity.getPhone())) {
						bHave = true;
						Log.e(TAG, "==============> SsMeeting Add Them: " + entity.getUserNodeID());
						entity.setUserNodeID(meetingReturn.getUserNodeID());
						if (!TextUtils.isEmpty(entity.getName())) {
							Log.d(TAG, entity.getName() + "已加入会议");
						} else {
							Log.d(TAG, entity.getPhone() + "已加入会议");
						}
					}
				}
				if(!bHave)
				{
					// The new member uses the phone as user, phone and XMPP address, and takes its
					// name from DataLogic.getFriendName.
					ContactEntity contactNew = new ContactEntity();
					String cName = DataLogic.getInstance().getFriendName(null, meetingReturn.getUserPhone());
					contactNew.setName(cName);
					contactNew.setUser(meetingReturn.getUserPhone());
					contactNew.setPhone(meetingReturn.getUserPhone());
					contactNew.setXmppUrl(meetingReturn.getUserPhone());
					contactNew.setType("13");
				
					contactNew.setUserNodeID(meetingReturn.getUserNodeID());
					Log.e(TAG, "==============> SsMeeting Add Them: " + contactNew.getUserNodeID());
					Log.e(TAG, "==============> SsMeeting Add Them: " + meetingReturn.getUserPhone());
					memberList.add(contactNew);
					// The grow-list is handed to the adapter again before notifying, so the new
					// entry is drawn.
					adapter.setData(memberList);
				}
				adapter.notifyDataSetChanged();
				break;
			}

			// microphone state changed
			case DataLogic.WHAT_MEETING_MIC:
				// Only a false value is acted on, and only while bAddMeeting is true. The flag is
				// set to false and switchMicroPhone then flips it, so MicOpen is called with true
				// and the button takes its open style.
				Boolean micOn = (Boolean) object;
				if (!micOn) {
					{
						if(bAddMeeting)
						{	
							isMicroPhoneOn = micOn;
							switchMicroPhone();
						}
					}
					
				}
				break;

			// new message received
			case DataLogic.WHAT_REVEIVE_NEW_MESSAGE:
				
				// The message sound plays only while bChangSound is true; onCreate sets it and
				// onDestroy clears it.
				if(SsContactActivity.bChangSound)
				{	
					PublicUtil.playSystemAudio(SsNMeetingActivity.this,R.raw.meetingmsg);
					Log.e(TAG, "========> RECEIVE NEW MESSAGE222222222222!!!!");
				}
				break;
				
				
			// meeting force released
			case DataLogic.WHAT_MEETING_CLOSE_ERROR:
			{
				// The forced release ends the meeting without a call log: it shows the server
				// text, saves invitation counts, leaves without notification and finishes.
				dismissProgressDialog();
				String str = (String) object;
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				
				DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
    			DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
    			DataLogic.getAddContactList().clear();
    			MeetingManager.getMeetingManager().MeetingLeave(false);
    			MeetingManager.getMeetingManager().setOnMeeting(false);
				finish();
				break;
			}
			// meeting network error
			case DataLogic.WHAT_MEETING_NETWORK_ERROR:
			{
				
				// The error is acted on only when it carries a message; a null object leaves the
				// meeting running.
				if(object != null)
				{	
					for (ContactEntity entity : memberList) {
						if (!TextUtils.isEmpty(entity.getUserNodeID()))
						{	
							Log.d(TAG, entity.getName() + "会议网络出错把id置为空");
						}
						// Every member loses its node ID, not only those that had one; the log
						// line above is written only for those that did.
						entity.setUserNodeID(null);
					}
					MeetingManager.getMeetingManager().setConfId(null);
					Log.i(TAG, "&&&&&&&&&&&&&---ConfID-03 zheng chang");
					DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
					DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
					DataLogic.getAddContactList().clear();
					MeetingManager.getMeetingManager().setOnMeeting(false);
					finish();
					// The toast uses the application context because the activity has already been
					// told to finish.
					Toast.makeText(SsoundApplication.getApplication(), (String)object, Toast.LENGTH_SHORT).show();					
				}
				break;		
			}
			}
		}
	}
	
	/**
	 * Sends invitations off the main thread: it fills a meeting message with the conference ID,
	 * start time and current phone list, and hands it to sendChatMessage.
	 */
	class SendMessageTask extends AsyncTask<Void, Void, Void> {		

		@Override
		protected Void doInBackground(Void... params)
		{	
			/* 下面是发邀请信息的一些固定格式 */
			Log.e(TAG, "======> SendMessageTask!!");
			Log.e(TAG,"phoneListToSendMsg: "+ phoneListToSendMsg);
			FrsMeetingContent meetingContent = new FrsMeetingContent();

			/* 显示meeting 房间名 */
			String meetingName = "普通会话";
			// meetingName is a fixed non-empty string, so the first branch is the one taken.
			if (!TextUtils.isEmpty(meetingName)) {
				meetingContent.setMeetingName(meetingName);
			} else {
				meetingContent.setMeetingName("普通会话");
				setTitle("普通会话");
			}
			meetingContent.setContent(
					MeetingManager.getMeetingManager().getConfId());
			meetingContent.setMeetingId(
					MeetingManager.getMeetingManager().getConfId());
			meetingContent.setMeetingStartTime(String.valueOf(
					MeetingManager.getMeetingManager().getCallStartTime()));
			// The phone list is the one from the intent, or null when none was passed.
			meetingContent.setPhoneList(phoneListCurrent);
			/* 发消息 */
			sendChatMessage(meetingContent);
			
			return null;
		}
	}

	/**
	 * Adds this activity as a DataLogic listener so handleDataEvent receives meeting events.
	 */
	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
	}

	/**
	 * Removes the listener added by registerListener.
	 */
	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}
	
	/**
	 * The first Back press, with a repeat count of 0, opens the quit dialog and consumes the key;
	 * repeats and other keys go to the default handling.
	 */
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {        
	    	boolean isProcess = false;
	    	if (keyCode == KeyEvent.KEYCODE_BACK ) {        
	    		if(event.getRepeatCount() == 0) {        
	    			showComfirmQuitDialog();
	    			isProcess = true;    
	    		}
	    	}
	    	return isProcess ? isProcess : super.onKeyDown(keyCode, event);    
	    }
	/**
	 * Builds the quit confirmation: OK runs closeMeeting and then dismisses the dialog, Cancel
	 * only dismisses it, and touching outside also dismisses it.
	 */
	private void showComfirmQuitDialog() {
		 final CustomDialog dialog = new CustomDialog(this, R.layout.layout_dialog_warning);
		 View view = dialog.getCustomView();
		 ((TextView)view.findViewById(R.id.tv_warning_dialog_title)).setText(R.string.dialog_title_warning);
		 ((TextView)view.findViewById(R.id.tv_warning_dialog_content)).setText(R.string.text_meeting_quit);
		 view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(View.GONE);
	     view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 closeMeeting();
	        	 dialog.dismiss();        	
	         }
	     });
	     view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 dialog.dismiss();  
	         }
	     });
		 dialog.setCanceledOnTouchOutside(true);
	     dialog.show();
	}
	 
	
	/**
	 * Fills in the sender fields and normal type on the given message and returns its XML; it
	 * changes the object passed in, so the same object can be reused for each recipient.
	 */
	public static String getSmsContent(FrsMeetingContent msg) {
		msg.setFromName("发送者");
		msg.setFromUid(PreferencesConfig.getUserNumber());
		msg.setType("MSG_NORMAL");
		return msg.toCvttXml();
	}

}
