/*
 * Runs a voice meeting screen for either the host (mode 1) or a participant (mode 2). onCreate
 * reads the intent extras, builds memberList from the shared DataLogic contact list, routes audio
 * through the call channel and starts a one-second Timer whose task posts to mHandler, so the
 * elapsed time is drawn on the UI thread. onResume invites anyone added to the shared list since
 * the last pass and rebinds the member grid. Meeting events reach handleDataEvent and update
 * member node IDs; a quit or close event leads to callEnd, which stores a call-log record, saves
 * invitation counts, clears the shared list and finishes.
 */
package com.garlero.ssound.activitys;

import android.content.Context;
import android.content.Intent;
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
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.FrsMeetingContent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own switch listener, so the speaker switch's checked state goes straight to
 * setSpeakerphoneOn.
 */
public class SsMeetingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener  {


	/**
	 * Intent extra holding the mode; onCreate falls back to 1 (host) when it is absent.
	 */
	public static final String EXTRA_KEY = "key";
	private static final String TAG = "SsMeetingActivity";
	/**
	 * Phone of the meeting's creator, passed to a participant; each member whose user equals it is
	 * tagged with setUserCreate in onCreate.
	 */
	public static final String EXTRA_MEETING_BUDDY = "buddy";
	public static final String EXTRA_MEETING_CALLNUMBER = "callnumber";
	/**
	 * Comma-separated phone list; when present it picks the contacts for the shared list in
	 * onCreate and is stored unchanged in the call log.
	 */
	public static final String EXTRA_MEETING_PHONELIST = "phonelist";
	/**
	 * Handled only by ssHandler, so sharing the value 0 with MSG_UPDATE, which only mHandler
	 * receives, causes no clash.
	 */
	protected static final int MSG_SHOW = 0x00;
	private static final int MSG_UPDATE = 0x00;
	private static final int MSG_FINISH = 0x01;
	private static final int MSG_CALLEND = 0x02;

	private Switch mSwitch;
	private Button mStopBtn;
	private LinearLayout mEarpieceLayout;
	private LinearLayout mMicrophoneLayout;
	private ImageView mPortraitImg;
	private TextView mStatusText;
	private TextView mTimeText;

	//会议控制参数相关
	public int mode = 1;		//会议模式（1：主持人模式	2：与会者模式）
	/**
	 * Also serves as the lock that onResume and sendChatMessage synchronize on, so it must stay
	 * the same object while the send task runs.
	 */
	private ArrayList<ContactEntity> memberList = new ArrayList<ContactEntity>();	//成员列表
	private GridView memberGrid;		//会议成员列表GridView对象
	private SsMeetingGridViewAdapter adapter;		//会议成员列表适配器

	private String buddyPhone;
	private String callNumber;
	private String phoneListCurrent;

	private AudioManager audioManager;
	/**
	 * Sound level read from PreferencesConfig at start; callEnd writes it back to the music
	 * stream, and onDestroy writes it to both the music and system streams.
	 */
	private int volume = 0;		//保存的音量
	private boolean bAddMeeting = false;	//新建会议成功后才有权利控制是否按键
	/**
	 * The earpiece starts unmuted; lastVolume and lastSystemVolume hold the levels saved when it
	 * is muted, so switchEarpiece and onDestroy can put them back.
	 */
	private boolean isEarpieceOn = true;
	private int lastVolume = 0;
	private int lastSystemVolume = 0;
	private boolean isMicroPhoneOn = false;
	private Handler mHandler;
	private TimerTask mTimerTask;
	private TimerTask mEndTask;
	private Timer mTimer;
	/**
	 * Elapsed seconds, counted by timer ticks rather than computed from callStartTime;
	 * callStartTime, in epoch millis, becomes the log record's id and date.
	 */
	private int callTime;
	private long callStartTime;
	/**
	 * 0 for the host and 1 for a participant; written as the log record's type.
	 */
	private int recordType;
	// The meeting's id, kept for the call log: the manager clears its own when the meeting ends.
	private String meetingId;
	CustomDialog mProgressDialog;//进度条提示框


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssmeeting);
		// Read at creation, so the call log and its meeting password use the ID the meeting
		// started with.
		meetingId = MeetingManager.getMeetingManager().getConfId();

		//声音通道改为电话通道
		SsContactActivity.bChangSound = true;
		Log.e(TAG, "=========>SsMeeting OnCreate!!");
		Log.e(TAG, "DataCounts!! :" + DataLogic.getAddContactList().size());

		// A value other than 1 or 2 leaves recordType at 0 and isMicroPhoneOn false, because the
		// branches at the end of onCreate handle only those two.
		mode = getIntent().getIntExtra(EXTRA_KEY, 1);
		buddyPhone = getIntent().getStringExtra(EXTRA_MEETING_BUDDY);
		callNumber = getIntent().getStringExtra(EXTRA_MEETING_CALLNUMBER);
		phoneListCurrent = getIntent().getStringExtra(EXTRA_MEETING_PHONELIST);
		Log.e(TAG, "PhoneList " + phoneListCurrent);

		//初始化控件
		memberGrid = (GridView) this.findViewById(R.id.gridview);
		mPortraitImg = (ImageView) this.findViewById(R.id.img_portrait);
		mMicrophoneLayout = (LinearLayout) this.findViewById(R.id.ll_microphone);
		mEarpieceLayout = (LinearLayout) this.findViewById(R.id.ll_earpiece);
		mStatusText = (TextView) this.findViewById(R.id.tv_status);
		mTimeText = (TextView) this.findViewById(R.id.tv_time);
		mSwitch = (Switch) this.findViewById(R.id.switchWidget);
		mSwitch.setOnCheckedChangeListener(this);
		mStopBtn = (Button) this.findViewById(R.id.meeting_btn_stop);

		Bitmap bitmap = PublicUtil.getUserPortrait();
		if (null != bitmap) {
			mPortraitImg.setImageBitmap(bitmap);
		}
		mMicrophoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bAddMeeting = false;
				switchMicroPhone();
			}
		});

		mEarpieceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "===================>Earphone click!");
				switchEarpiece();
			}
		});

		mStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "stop meeting");
				closeMeeting();
			}
		});

		//音量设置相关
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The call starts on the earpiece; the switch can change this during the meeting, and
		// onDestroy turns the speakerphone back on.
		audioManager.setSpeakerphoneOn(false);
		volume = PreferencesConfig.getUseSound();
		// This opens the microphone now; the isMicroPhoneOn flag is brought in line with it only
		// at the mode branch below.
		MeetingManager.getMeetingManager().MicOpen(true);
		Log.e(TAG, "==============> SsMeeting volume start: " + volume);

		//计算通话时长
		callStartTime = System.currentTimeMillis();
		callTime = 0;

		//winphone或者其他平台过来的成员,如果有直接显示出头像

		ArrayList<ContactEntity> nodeList = new ArrayList<ContactEntity>();
		if (DataLogic.getAddContactList().size() != 0) {
			for (ContactEntity cont : DataLogic.getAddContactList()) {
				if (!TextUtils.isEmpty(cont.getUserNodeID())) {
					nodeList.add(cont);
				}
			}
		}
		// When a phone list was passed and DataLogic resolves it, the shared list is replaced by
		// those contacts; otherwise the shared list is used as it stands.
		if (phoneListCurrent != null) {
			if (null != DataLogic.getInstance().getContactInfo(phoneListCurrent)) {
				DataLogic.setAddContactList(DataLogic.getInstance().getContactInfo(phoneListCurrent));
			}
		}
		memberList.addAll(DataLogic.getAddContactList());
		// Node IDs are matched by phone: a saved contact with phone A and node ID N gives N to
		// each member whose phone is A.
		if (nodeList.size() != 0) {
			for (ContactEntity cont : nodeList) {
				for (final ContactEntity member : memberList) {
					if (cont.getPhone().equals(member.getPhone()))
						member.setUserNodeID(cont.getUserNodeID());
				}
			}
		}

		//被邀请人对创建者的处理
		if (!TextUtils.isEmpty(buddyPhone)) {
			for (ContactEntity entity : memberList) {
				if (buddyPhone.equals(entity.getUser())) {
					entity.setUserCreate(buddyPhone);
				}
			}
		}

		//计时器，并且设置参数
		mTimer = new Timer();
		// Created on the main thread, so the Timer tasks, which run on the Timer's own thread,
		// touch the views only through this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE:
					refreshCallTime();
					break;
				case MSG_FINISH:
					Log.e(TAG,"==========>SsMeeting Finish!!");
					DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
					DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
					DataLogic.getAddContactList().clear();
					finish();
					break;
				case MSG_CALLEND:
					onCallEnd();
					break;
				}
			}
		};

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_UPDATE);
			}
		};
		mEndTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_CALLEND);
			}
		};

		//开始计时
		callStart();

		// The host (mode 1) records type 0, starts with the microphone flag on (MicOpen(true)
		// opened it) and sends invitations in the background. A participant (mode 2) records type 1.
		if(mode == 1) {
			recordType = 0;
			isMicroPhoneOn = true;
			new SendMessageTask().execute();
		} else if(mode == 2) {
			recordType = 1;
			isMicroPhoneOn = true;
		}
		// Only after setup may server events (WHAT_MEETING_MIC) drive the microphone. A manual
		// microphone click clears this flag again.
		bAddMeeting = true;
	}

	/**
	 * Runs on every return to the screen, including after the contact screen opened from the grid.
	 * Each shared-list contact whose user matches no current member is invited on its own, then
	 * memberList is rebuilt from the shared list. On the first resume memberList already mirrors
	 * the shared list, so nobody is invited there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "SsMeeting OnResume! DataLogic Count: " + DataLogic.getAddContactList().size());
		//会议中如果再加入人，重发会议请求
		for (ContactEntity newMember: DataLogic.getAddContactList()) {
			boolean isNewPhone = true;
			for (ContactEntity oldMember: memberList) {
				if (newMember.getUser().equals(oldMember.getUser())) {
					isNewPhone = false;
					break;
				}
			}
			if (isNewPhone) {
				sendMeetingChatMessage(newMember);
				Log.i(TAG,newMember.getUser() + "lllllllllllllllllllllllll");
			}
		}

		// After invitations are sent, the member list is rebuilt as a copy of the shared list,
		// under its lock, as the host's send task copies it.
		synchronized (memberList) {
			// Removing the list from itself empties it in place, which keeps the same object that
			// sendChatMessage locks on.
			memberList.removeAll(memberList);
			memberList.addAll(DataLogic.getAddContactList());
		}
		Log.i(TAG, "SsMeeting OnResume! DataLogic Count11111: " + memberList.size());

		// The adapter is built once from memberList; in participant mode later resumes skip
		// updateList and rely on notifyDataSetChanged below.
		if(adapter == null) {
			adapter = new SsMeetingGridViewAdapter(SsMeetingActivity.this, mode, memberList);
		} else if(mode == 1) {
			adapter.updateList(memberList);
		}

		//判断当前模式并设置GridView是否带有添加成员控件
		if(mode == 1) {
			// Only the host's grid is told to show the add tag; a participant cannot add members.
			adapter.setShowAddTag(true);
		} else {
			adapter.setShowAddTag(false);
		}
		// 绑定数据适配器
		Log.i(TAG, "SsMeeting OnResume! DataLogic Count222222: " + memberList.size());
		memberGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// 设置GridView项目可点击
		memberGrid.setClickable(true);
		// 设置GridView项目点击事件监听器
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A member named NEWONE opens the contact screen brought to the front, where
				// contacts can be added to the shared list; the next onResume then invites them.
				if(TextUtils.equals(memberList.get(position).getName(), "NEWONE")){
					Log.d(TAG, "new member");
					Intent intent = new Intent();
					intent.setClass(SsMeetingActivity.this, SsContactActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				} else {
					Log.d(TAG, "member clicked");
				}
			}
		});
		memberGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_MOVE consumes drags, so the grid does not scroll;
				// every other action passes through to item clicks.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	//释放系统参数
	@Override
	protected void onDestroy() {
		Log.e(TAG, "==============> SsMeeting onDestroy!!");

		//移除加载动画
		this.dismissProgressDialog();

		//声音通道改为正常通道
		SsContactActivity.bChangSound = false;
		// Reverses onCreate: the speakerphone goes back on, and bChangSound was just cleared so
		// new-message sounds stop.
		audioManager.setSpeakerphoneOn(true);
		// A muted earpiece is unmuted, with the voice-call volume it had.
		if (!isEarpieceOn) {
			audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastVolume, 0);
		}
		// Both streams get the stored level; with a stored 7, music and system are both set to 7,
		// whatever they were changed to during the meeting.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_PLAY_SOUND);
		Log.e(TAG, "==============> SsMeeting volume zuihoudezuihou: " + volume);

		// Cancelling the Timer stops further ticks; the tasks are then cancelled too, and all
		// three references are dropped.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mEndTask != null) {
			mEndTask.cancel();
			mEndTask = null;
		}
		super.onDestroy();
		if (PreferencesConfig.LOG_ENABLE) {
			Log.i(TAG, "=============>onDestroy");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		audioManager.setSpeakerphoneOn(isChecked);
	}

	private void switchEarpiece(){
		// The flag is flipped first, so the branches below test the new state. Turning off saves
		// the call and system levels and sets both to 0; turning on restores the saved levels and
		// shows the volume UI.
		isEarpieceOn = !isEarpieceOn;
		audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, !isEarpieceOn);
		//关闭时保存当前音量并置零，打开时恢复
		if (!isEarpieceOn) {
			lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			lastSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
			Log.e(TAG, "===========>Store Call Voise volume: " + lastVolume);
			Log.e(TAG, "===========>Store System Voise volume: " + lastSystemVolume);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, lastSystemVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			Log.e(TAG, "===========>Resume Call Voise volume: " + lastVolume);
			Log.e(TAG, "===========>Resume System Voise volume: " + lastSystemVolume);
		}
		// Indicator views are looked up inside the earpiece layout on each toggle; the off state
		// shows the red light and a greyed earpiece icon.
		ImageView green = (ImageView) mEarpieceLayout.findViewById(R.id.img_greenlight2);
		ImageView earpiece = (ImageView) mEarpieceLayout.findViewById(R.id.img_earpiece);
		TextView earText = (TextView) mEarpieceLayout.findViewById(R.id.tv_earpiece);
		if(isEarpieceOn){
			Log.d(TAG, "听筒已打开");
			mEarpieceLayout.setBackgroundResource(R.drawable.ss_meeting_earpiece_bg_enable);
			green.setImageResource(R.drawable.ss_meeting_greenlight);
			earpiece.setImageResource(R.drawable.ss_meeting_earpiece);
			earText.setText(getResources().getString(R.string.text_earpiece_open));
		}else{
			Log.d(TAG, "听筒已关闭");
			mEarpieceLayout.setBackgroundResource(R.drawable.ss_meeting_earpiece_bg_disable);
			green.setImageResource(R.drawable.ss_meeting_redlight);
			earpiece.setImageDrawable(PublicUtil.ImageGrey(getResources().getDrawable(R.drawable.ss_meeting_earpiece)));
			earText.setText(getResources().getString(R.string.text_earpiece_closed));
		}
	}

	private void switchMicroPhone(){
		// The new state goes to MeetingManager first, then the microphone indicator is redrawn the
		// same way as the earpiece one.
		isMicroPhoneOn = !isMicroPhoneOn;
		MeetingManager.getMeetingManager().MicOpen(isMicroPhoneOn);
		ImageView green = (ImageView) mMicrophoneLayout.findViewById(R.id.img_greenlight1);
		ImageView microphone = (ImageView) mMicrophoneLayout.findViewById(R.id.img_microphone);
		TextView microText = (TextView) mMicrophoneLayout.findViewById(R.id.tv_microphone);
		if(isMicroPhoneOn){
			Log.d(TAG, "麦克风已打开");
			mMicrophoneLayout.setBackgroundResource(R.drawable.ss_meeting_microphone_bg_enable);
			green.setImageResource(R.drawable.ss_meeting_greenlight);
			microphone.setImageResource(R.drawable.ss_meeting_microphone);
			microText.setText(getResources().getString(R.string.text_microphone_open));
		}else{
			Log.d(TAG, "麦克风已关闭");
			mMicrophoneLayout.setBackgroundResource(R.drawable.ss_meeting_microphone_bg_disable);
			green.setImageResource(R.drawable.ss_meeting_redlight);
			microphone.setImageDrawable(PublicUtil.ImageGrey(getResources().getDrawable(R.drawable.ss_meeting_microphone)));
			microText.setText(getResources().getString(R.string.text_microphone_closed));
		}
	}

	//刷新时间
	private void refreshCallTime() {
		// Runs on the UI thread for each MSG_UPDATE, so the count rises by one per timer tick.
		callTime += 1; // 一次是一秒
		mTimeText.setText(getCallTime());
	}

	//获取时间，并格式化
	private String getCallTime() {
		// Example: callTime 3725 gives hour 3725/3600 = 1, minute (3725 % 3600)/60 = 2 and second
		// 5, shown as 01:02:05; hours of 100 or more print with three digits.
		int second = callTime % 60;
		int minute = (callTime % 3600) / 60;
		int hour = callTime / 3600;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	//开始计时
	private void callStart() {
		// The first tick comes one second after scheduling, so the label starts at 00:00:00 and
		// first changes to 00:00:01.
		mTimeText.setText("00:00:00");
		// 每个1秒执行一次任务
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	//挂断电话（在关闭会话的时候进行）
	private void onCallEnd() {
		callEnd();
	}

	/**
	 * Cancelling the tick task freezes callTime before it is read. The record gets callStartTime
	 * as id and date, callTime as duration, callNumber as phone and user, and the saved meetingId
	 * as both meeting ID and password. It is stored, invitation counts are written, the shared
	 * list is cleared and the screen finishes.
	 */
	private void callEnd() {

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		String callInfo = "语音通话 通话时长:" + getCallTime();
		FrsChatEntity frscallLog = new FrsChatEntity(callStartTime);
		frscallLog.setId(String.valueOf(callStartTime));
		frscallLog.setPhone(getCallPhone(callNumber));
		frscallLog.setType(Integer.toString(recordType));
		frscallLog.setDate(String.valueOf(callStartTime));
		frscallLog.setTimelongs(callTime);
		frscallLog.setMeetingId(meetingId);
		frscallLog.setUser(callNumber);
		//使用content存储会议内容信息
		frscallLog.setContent("会议记录");
		frscallLog.setMeetingName("普通会话");
		frscallLog.setMeetingPwd(meetingId);
		// The passed list, or the one sendMeetingChatMessage set, comes first; otherwise the list
		// is joined from the shared list, so phones A and B give "A,B" once the trailing comma is
		// removed. With neither, the record has no phone list.
		if (phoneListCurrent != null) {
			frscallLog.setPhoneList(phoneListCurrent);
		}else if (DataLogic.getAddContactList().size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (ContactEntity entity : DataLogic.getAddContactList()) {
				sb.append(entity.getPhone()+",");
			}
			sb.deleteCharAt(sb.length()-1);
			phoneListCurrent = sb.toString();
			frscallLog.setPhoneList(phoneListCurrent);
		}
		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("callduration", Integer.toString(callTime));
			Log.v("calldate", String.valueOf(callStartTime));
			Log.v("callType", Integer.toString(recordType));
		}

		putCallLogToDB(frscallLog);

		// Only the music stream is restored here; onDestroy, which follows finish, sets both the
		// music and system streams.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		Log.e(TAG, "==============> SsMeeting volume zuihou: " + volume);

		//对会议中添加的人数
		DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());

		//把次数写入本地文件
		DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);

		// Cleared only after the counts are written, because both steps read this same shared
		// list.
		DataLogic.getAddContactList().clear();//移除单例中的对象

		finish();
	}

	private static String getCallPhone(String callNumber) {
		return callNumber;
	}

	/**
	 * The record is stored locally, and then data event WHAT_UI_ADD_CALL_LOG_ADAPTER is broadcast
	 * so other listeners can refresh.
	 */
	private static void putCallLogToDB(FrsChatEntity frscallLog) {
		DbHelper.getInstance().putMessage(frscallLog);
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER, frscallLog);
	}

	//关闭会议
	private void closeMeeting() {

		//这两个分支不能乱
		if(mode == 2){
			Log.i(TAG, "==========Leave Meeting ");
			MeetingManager.getMeetingManager().MeetingLeave(true);
			showProgressDialog("正在退出会议请稍后...");
		}
		else if(!TextUtils.isEmpty(MeetingManager.getMeetingManager().getConfId())){
			Log.i(TAG, "==========Close Meeting ");
			MeetingManager.getMeetingManager().MeetingClose();
			showProgressDialog("正在结束会议请稍后...");
		} else {
			Toast.makeText(this, "会议已经被强制结束",Toast.LENGTH_SHORT).show();
			Log.i(TAG, "==========Force Close Meeting ");
			DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
			DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
			DataLogic.getAddContactList().clear();
			memberList = null;
			adapter = null;
			finish();
		}

	}

	//显示加载动画
	private void showProgressDialog(String ss){
		// The dialog cannot be cancelled by the user; if it is still showing after 40 seconds, the
		// posted runnable dismisses it, finishes the screen, toasts on the application context and
		// clears the conference ID.
		mProgressDialog = CustomDialog.createLoadingDialog(SsMeetingActivity.this, 0, ss, 0, null, false);
		mProgressDialog.setCancelable(false);

		//增加超时机制
		this.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog!=null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					finish();
					Toast.makeText(SsoundApplication.getApplication(), "服务器连接超时,系统已为您自动退出会议...",  Toast.LENGTH_SHORT).show();
					MeetingManager.getMeetingManager().setConfId(null);
				}
			}
		}, 40000L);
	}

	//移除加载动画
	private void dismissProgressDialog() {
		// Does nothing when no dialog is showing, so onDestroy and several event cases can each
		// call it.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Created on the main thread when the activity is built, so ShowMsg can be called from the
	 * AsyncTask thread and the toast still appears on the UI thread.
	 */
	Handler ssHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				String content = msg.getData().getString("content");
				int duration = msg.getData().getInt("duration");
				Toast.makeText(SsMeetingActivity.this, content, duration).show();
				break;
			}
		}
	};

	/**
	 * Packs the text and duration into the message bundle that ssHandler unpacks under the keys
	 * content and duration.
	 */
	private void ShowMsg(String msg,int duration) {
		Message message = new Message();
		message.what = MSG_SHOW;

		Bundle bundle = new Bundle();
		bundle.putString("content", msg);
		bundle.putInt("duration", duration);

		message.setData(bundle);

		ssHandler.sendMessage(message);
	}

	/**
	 * Invites one member added mid-meeting, on the calling thread, since onResume calls it
	 * directly. The message carries the current conference ID as both content and meeting ID. The
	 * phone list is rebuilt from the whole shared list and also kept in phoneListCurrent for the
	 * call log. Unlike sendChatMessage, there is no network check, and a missing XMPP address is
	 * reported with a toast.
	 */
	private void sendMeetingChatMessage(ContactEntity member) {
		FrsMeetingContent msg = new FrsMeetingContent();
		msg.setMeetingName("普通会话");
		setTitle("普通会话");
		msg.setContent(MeetingManager.getMeetingManager().getConfId());
		msg.setMeetingId(MeetingManager.getMeetingManager().getConfId());
		msg.setMeetingStartTime(String.valueOf(callStartTime));
		StringBuilder sb = new StringBuilder();
		for (ContactEntity entity : DataLogic.getAddContactList()) {
			sb.append(entity.getPhone()+",");
		}
		sb.deleteCharAt(sb.length()-1);
		msg.setPhoneList(sb.toString());
		phoneListCurrent = sb.toString();
		String user = member.getXmppUrl();
		Log.d(TAG, "=========> User:" + user);
		if (TextUtils.isEmpty(user)) {
			ShowMsg(getString(R.string.send_message_fail_xmppurl), 3000);
		} else {
			String content = getSmsContent(msg);
			Log.v("ChatActivity",content);
			try {
				String id = XmppManager.getXmppManager().sendChat2(user, content);
				if (TextUtils.isEmpty(id)) {
					ShowMsg("消息发送失败，请重新发送", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				ShowMsg(getString(R.string.send_message_fail_IM), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * This runs on the AsyncTask thread, over a copy of the member list. It skips a member without
	 * an XMPP address, and it stops after the first send that returns no ID. An exception only
	 * shows a toast, and the loop then continues.
	 */
	private void sendChatMessage(FrsMeetingContent msg) {

		// With no network nothing is sent and only a toast is shown.
		if (!new Network().isNetworkAvailable(this)) {
			ShowMsg(getString(R.string.network_fail_retry_later), Toast.LENGTH_SHORT);
			return;
		}

		//遍历成员
		ArrayList<ContactEntity> members;
		// Copied under the lock, so onResume rebuilding memberList on the main thread cannot
		// change the list during the loop.
		synchronized (memberList) {
			members = new ArrayList<ContactEntity>(memberList);
		}
		if (members.size() == 0) return;
		for(int i=0;i<members.size();i++){
			Log.d(TAG, "index:" + i);
			if (members.size() == 0) return;
			ContactEntity member = members.get(i);
			String user = member.getXmppUrl();
			Log.d(TAG, "=========> User:" + user);
			if (TextUtils.isEmpty(user)) {
				continue;
			} else {
				Log.d(TAG, msg.toString());
				String content = getSmsContent(msg);
				try {
					Log.d(TAG, user);
					Log.d(TAG, content);
					String id = XmppManager.getXmppManager().sendChat2(user, content);
					if (TextUtils.isEmpty(id)) {
						ShowMsg("消息发送失败，请重新发送", Toast.LENGTH_SHORT);
						break;
					}
				} catch (Exception e) {
					ShowMsg(getString(R.string.send_message_fail_IM), Toast.LENGTH_SHORT);
				}
			}
		}
	}


	/**
	 * Sets the sender fields on the passed message itself, so the same object is updated on each
	 * call, then serializes it with toCvttXml.
	 */
	public static String getSmsContent(FrsMeetingContent msg) {
		msg.setFromName("发送者");
		msg.setFromUid(PreferencesConfig.getUserNumber());
		msg.setType("MSG_NORMAL");
		return msg.toCvttXml();
	}




	/************************************************************************/
	/* 响应数据事件                                                              */
	/************************************************************************/
	@Override
	public void handleDataEvent(Object sender, int dataId, Object data) {
		// Events from any sender other than the DataLogic singleton are ignored.
		if (sender == DataLogic.getInstance()) {
			switch (dataId) {
			case DataLogic.WHAT_REVEIVE_NEW_MESSAGE:
				// The message sound plays only while bChangSound is set; onCreate sets it and
				// onDestroy clears it.
				if (SsContactActivity.bChangSound) {
					PublicUtil.playSystemAudio(this,R.raw.meetingmsg);
					Log.e(TAG, "========> RECEIVE NEW MESSAGE222222222222!!!!");
				}
				break;
			// A join report is matched by phone and gives the member its node ID. A phone found in
			// no member becomes a new contact named through getFriendName, with user, phone and
			// XMPP address all set to that phone and type 13. It is added to the shared list, and
			// memberList is rebuilt from it.
			case DataLogic.WHAT_MEETING_ADD_THEM:
				MeetintReturnEntity meetingReturn = (MeetintReturnEntity)data;
				boolean isKnownMember = false;
				for (final ContactEntity member : memberList) {
					if (meetingReturn.getUserPhone().equals(member.getPhone())) {
						isKnownMember = true;
						Log.e(TAG, "==============> SsMeeting Add Them: " + member.getUserNodeID());
						member.setUserNodeID(meetingReturn.getUserNodeID());

						if (!TextUtils.isEmpty(member.getName())) {
							Log.d(TAG, member.getName() + "已加入会议");
						} else {
							Log.d(TAG, member.getPhone() + "已加入会议");
						}
					}
				}
				//winphone端过来的人不在原先列表里就要加入
				if (!isKnownMember) {
					ContactEntity newMember = new ContactEntity();
					newMember.setName(DataLogic.getInstance().getFriendName(null, meetingReturn.getUserPhone()));
					newMember.setUser(meetingReturn.getUserPhone());
					newMember.setPhone(meetingReturn.getUserPhone());
					newMember.setXmppUrl(meetingReturn.getUserPhone());
					newMember.setType("13");
					newMember.setUserNodeID(meetingReturn.getUserNodeID());
					DataLogic.getAddContactList().add(newMember);
					memberList.clear();
					memberList.addAll(DataLogic.getAddContactList());
					adapter.setData(memberList);
				}
				adapter.notifyDataSetChanged();
				break;
			case DataLogic.WHAT_MEETING_MIC:
				Boolean isMicOpen = (Boolean)data;
				if(!isMicOpen && bAddMeeting) {//麦克风被关闭且已加入会议
					isMicroPhoneOn = isMicOpen;
					switchMicroPhone();
				}
				break;
			// The event data is the leaving node ID; every member holding it has its node ID
			// cleared, and the grid shows this after notifyDataSetChanged.
			case DataLogic.WHAT_MEETING_LEAVE_THME:
				for (final ContactEntity member : memberList) {
					if (data.equals(member.getUserNodeID())) {
						member.setUserNodeID(null);
						if (!TextUtils.isEmpty(member.getName())) {
							Log.d(TAG, member.getName() + "已离开会议");
						} else {
							Log.d(TAG, member.getPhone() + "已离开会议");
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;

			// The meeting ended, either with a message (WHAT_MEETING_QUIT) or because the host closed
			// it (WHAT_MEETING_CLOSE_SUCCESS).
			// The conference ID and all node IDs are cleared before onCallEnd writes the call log.
			case DataLogic.WHAT_MEETING_QUIT:
			case DataLogic.WHAT_MEETING_CLOSE_SUCCESS:

				// The broadcast happens before callEnd clears the shared list; the conference ID
				// is cleared before the log is written.
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_ADDCONTACTLIST, null);
				dismissProgressDialog();
				MeetingManager.getMeetingManager().setConfId(null);
				// Only a participant sees a toast: the quit event's own text, or a fixed
				// host-ended text for the close event.
				if (mode == 2) {
					if (dataId == DataLogic.WHAT_MEETING_QUIT)
						PublicUtil.showToast(SsMeetingActivity.this, (String) data, Toast.LENGTH_LONG);
					else
						PublicUtil.showToast(SsMeetingActivity.this, "主持人结束会议", Toast.LENGTH_LONG);
				}
				for (final ContactEntity member : memberList) {
					if (!TextUtils.isEmpty(member.getUserNodeID()))
						member.setUserNodeID(null);
				}
				onCallEnd();
				break;

			// A failed close still ends the screen: the error text is toasted, counts are saved
			// and the shared list is cleared, but no call log is written.
			case DataLogic.WHAT_MEETING_CLOSE_ERROR:
				dismissProgressDialog();
				Toast.makeText(this, (String)data, Toast.LENGTH_SHORT).show();
				DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
				DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
				DataLogic.getAddContactList().clear();
				finish();
				break;

			// Acts only when the event carries a message. Every member's node ID is then cleared,
			// the conference ID is reset, counts are saved and the screen finishes without a call
			// log, with the toast shown on the application context after finish.
			case DataLogic.WHAT_MEETING_NETWORK_ERROR:
				if (data != null) {
					for (final ContactEntity member : memberList) {
						if (!TextUtils.isEmpty(member.getUserNodeID()))
							Log.d(TAG, member.getName() + "会议网络出错把id置为空");
						member.setUserNodeID(null);
					}
					MeetingManager.getMeetingManager().setConfId(null);
					Log.d(TAG,"==>>>>>>>>>>>111网络异常了");
					//把单例对话次数写入本地文件
					DataLogic.addInvitationCountsToMap(DataLogic.getAddContactList());
					DataLogic.serializeInvitationHashmap(DataLogic.hashMapFile);
					DataLogic.getAddContactList().clear();
					finish();
					Toast.makeText(SsoundApplication.getApplication(), (String)data, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}

	/************************************************************************/
	/* 注册事件                                                                 */
	/************************************************************************/
	@Override
	public void registerListener() {
		// Adds this screen to DataLogic's listeners, so handleDataEvent receives the meeting
		// events above.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	/**
	 * 判断是否点击了返回键，询问是否推出会议
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, with repeat count 0, is consumed and asks for confirmation instead
		// of leaving; held-key repeats and other keys get the default handling.
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showComfirmQuitDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void showComfirmQuitDialog() {
		final CustomDialog dialog = new CustomDialog(this, R.layout.layout_dialog_warning);
		View view = dialog.getCustomView();

		((TextView)view.findViewById(R.id.tv_warning_dialog_title)).setText(R.string.dialog_title_warning);
		((TextView)view.findViewById(R.id.tv_warning_dialog_content)).setText(R.string.text_meeting_quit);
		view.findViewById(R.id.tv_warning_dialog_iconview).setVisibility(View.GONE);

		view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming runs the same closeMeeting as the stop button; cancel, or a touch
				// outside, only dismisses the dialog.
				closeMeeting();
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	//发送会议对话信息
	class SendMessageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs off the main thread: the message takes the conference ID as content and meeting ID,
		 * the start time and phoneListCurrent, which is null when no list was passed in;
		 * sendChatMessage then sends it to each member with an XMPP address.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e(TAG, "======> SendMessageTask!!");
			Log.e(TAG, "phoneListCurrent: " + phoneListCurrent);
			FrsMeetingContent msg = new FrsMeetingContent();
			String meetingName = "普通会话";
			if (!TextUtils.isEmpty(meetingName)) {
				msg.setMeetingName(meetingName);
			} else {
				meetingName = "普通会话";
				msg.setMeetingName(meetingName);
				SsMeetingActivity.this.setTitle(meetingName);
			}
			msg.setContent(MeetingManager.getMeetingManager().getConfId());
			msg.setMeetingId(MeetingManager.getMeetingManager().getConfId());
			msg.setMeetingStartTime(String.valueOf(callStartTime));
			msg.setPhoneList(phoneListCurrent);
			//发送会议对话信息
			sendChatMessage(msg);
			return null;
		}
	}

}
