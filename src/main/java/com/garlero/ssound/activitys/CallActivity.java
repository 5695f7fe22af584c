/*
 * Runs the screen for one voice call. onCreate reads the call type, name and number from the
 * extras that showCallView packs. It wires the keypad and call buttons, then shows either the
 * incoming panel or the connected panel. Answering schedules a one-second Timer task that posts
 * MSG_UPDATE to mHandler, so the callTime seconds counter advances and redraws on the UI thread.
 * Ending the call cancels that task, stores a CallLogsEntity with the start time, duration and
 * recordType, notifies DataLogic listeners and finishes. A proximity sensor listener and the
 * shared wake lock inWakeLock blank the screen while something is near, and the keyguard is
 * disabled only while the activity is resumed.
 */
package com.garlero.ssound.activitys;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every call button and keypad key. It also implements
 * OnItemLongClickListener, whose handler returns false so long presses are never consumed.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Values of cvMode. The answer button's own listener acts only in CVMODE_CALLIN, and
	 * switchMode(false) resets the mode to CVMODE_NORMAL.
	 */
	private static final int CVMODE_NORMAL = 0;
	private static final int CVMODE_CALLIN = 1;
	private static final int CVMODE_SHOWPAD = 2;
	private static final int CVMODE_SPEAKERON = 3;

	/**
	 * What codes handled by mHandler: MSG_UPDATE advances the call timer, MSG_FINISH finishes the
	 * activity and MSG_CALLEND runs onCallEnd.
	 */
	private static final int MSG_UPDATE = 0;
	private static final int MSG_FINISH = 1;
	private static final int MSG_CALLEND = 2;

	/**
	 * In Vibrator pattern form: wait 0 ms, vibrate for 1000 ms, then pause for 1000 ms.
	 */
	private static final long[] vibratePattern = { 0, 1000, 1000 };
	/**
	 * Values passed as callType. onCreate treats CALLTYPE_OUT as outgoing and any other value as
	 * incoming.
	 */
	public static final int CALLTYPE_IN = 0;
	public static final int CALLTYPE_OUT = 1;

	private static final String TAG = "CallActivity";
	private Vibrator vibrator;

	private SensorManager sensorManager;
	private PositionSensorLinstener positionLinstener;
	/**
	 * Set only when registerPositionSensor finds a proximity sensor, so onDestroy unregisters the
	 * listener only in that case.
	 */
	private boolean isRegisterPostionSensor;
	private WindowManager windowManager;
	/**
	 * Screen wake lock shared by switchMode, the proximity listener, answerCall, endCall,
	 * onCallEnd and onDestroy. It is created non-reference-counted, so one release drops it
	 * however many times acquire ran.
	 */
	private PowerManager.WakeLock inWakeLock;
	/**
	 * Maximum range of the proximity sensor. A reading below it counts as near.
	 */
	private float maxRange;
	private PowerManager powerManager;
	/**
	 * Full-screen black overlay, present only while the sensor reads near. While it is non-null,
	 * onKeyDown swallows the menu, home and search keys.
	 */
	private View blackScreenView;

	private int cvMode;
	private String callNumber;
	private String callName;
	private Bitmap portrait;
	private int callType;
	/**
	 * Wall-clock milliseconds taken in onCreate. The call log entry uses this value as both its id
	 * and its date.
	 */
	private long callStartTime;
	/**
	 * Seconds elapsed since the call timer started; each tick adds one.
	 */
	private int callTime;
	private TextView callInfoTV;
	private TextView callStatusTV;
	private TextView callnameTV;
	private boolean speakerOn;
	private boolean muteOn;
	private LinearLayout callmenu;
	private int blackColor;
	private int whiteColor;

	private LinearLayout dialpad;
	private LinearLayout callView;
	private RelativeLayout callViewImg;
	private LinearLayout callViewIncoming;
	private LinearLayout callViewConnected;
	/**
	 * Toggle that shows or hides the in-call dialpad. onClick swaps its image between the open and
	 * close icons.
	 */
	private LinearLayout mHideKeybord;
	private ImageView mHideKeybord_img;
	private Context mContext;
	private ImageView imghead;
	private BroadcastReceiver callReceiver;
	private Handler mHandler;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TimerTask mEndTask;

	private LinearLayout callCantactLayout;

	TextView mCallerloc;

	TextView connected_textview;

	/**
	 * Call states. The three predicates group them as alive, ringing or dialing.
	 */
	public enum PhoneState {
		IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, DISCONNECTED;

		/**
		 * True for every state except IDLE and DISCONNECTED.
		 */
		public boolean isAlive() {
			return !(this == IDLE || this == DISCONNECTED);
		}

		/**
		 * True only for INCOMING and WAITING.
		 */
		public boolean isRinging() {
			return this == INCOMING || this == WAITING;
		}

		/**
		 * True only for DIALING and ALERTING.
		 */
		public boolean isDialing() {
			return this == DIALING || this == ALERTING;
		}
	}

	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	TextView dail_connected_mute;
	TextView dail_connected_sound;
	private View mDialpadMainLayout;
	private LinearLayout mDialpadConnecttedLayout;
	private LinearLayout mDialpadIncommingLayout;
	private LinearLayout mDialpadConnectingLayout;
	private Ringtone oRingtone;
	/**
	 * Set true by onIncomming and onConnectted, and by onConnecting when
	 * SsoundApplication.isGetSip is set. onIdle sets it false.
	 */
	private Boolean bLock;
	private int screenWidth = 420;
	private int screenHeight = 620;

	/**
	 * A long press on the delete key clears all digits typed during the call, hides the location
	 * line and restores the number line to the bare callNumber. Returning true consumes the press,
	 * so the short-click delete in onClick does not also run.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			boolean ret = false;
			switch (v.getId()) {
			case R.id.call_del:
				ret = true;
				connected_textview.setText("");
				checkCallerloc("");
				callInfoTV.setText(callNumber);

				break;

			default:
				break;
			}
			return ret;
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listView, View view, int index,
				long id) {
		}
	};

	// listView滚动监听
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Any change of scroll state hides the dialpad and puts the toggle image back to the
		// open-keyboard icon.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当状态改变的时候
			dialpad.setVisibility(View.GONE);
			mHideKeybord_img.setImageResource(R.drawable.keyboard_open);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	TextWatcher matcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * setContentView must run before any findViewById call. mHandler is assigned before the timer
	 * tasks that post to it can be scheduled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_layout);
		registerPositionSensor();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mySkinView.setActivity(this);
		mySkinView.initSkins();
		mContext = this;
		initControl();

		callStartTime = System.currentTimeMillis();
		callTime = 0;
		inWakeLock = null;

		// getExtras must not be null here. showCallView always sets callType, callName (an empty
		// string when no name is given) and callNumber.
		Bundle bundle = getIntent().getExtras();
		callType = bundle.getInt("callType");
		callName = bundle.getString("callName");
		callNumber = bundle.getString("callNumber");

		imghead = (ImageView) findViewById(R.id.img_call_over);

		// Looks up the caller by number. The default head image is replaced only when both the
		// contact and its portrait exist.
		ContactEntity contact = DataLogic.getInstance().getXmppBuddy(callNumber);

		if (contact != null) {
			portrait = PublicUtil.getPortraitUsePhone(contact.getUser());
			if (portrait != null) {
				imghead.setImageBitmap(portrait);
			}
		}

		callnameTV = (TextView) findViewById(R.id.callinfo_name);
		callInfoTV = (TextView) findViewById(R.id.callinfo_tv);
		callStatusTV = (TextView) findViewById(R.id.callstatus_tv);
		callInfoTV.setText(callNumber);
		callnameTV.setText(callName);

		dialpad = (LinearLayout) findViewById(R.id.call_dialpan_layout);
		// The dialpad starts INVISIBLE. The toggle in onClick later switches it between VISIBLE
		// and GONE.
		dialpad.setVisibility(View.INVISIBLE);
		callmenu = (LinearLayout) findViewById(R.id.callmenu_layout);

		callView = (LinearLayout) findViewById(R.id.call_view);
		callViewImg = (RelativeLayout) findViewById(R.id.call_img_layout);
		callViewIncoming = (LinearLayout) findViewById(R.id.call_view_incoming);
		callViewConnected = (LinearLayout) findViewById(R.id.call_view_connected);

		dail_connected_mute = (TextView) findViewById(R.id.dail_connected_mute);
		dail_connected_mute.setOnClickListener(this);

		dail_connected_sound = (TextView) findViewById(R.id.dail_connected_sound);
		dail_connected_sound.setOnClickListener(this);

		mHideKeybord = (LinearLayout) findViewById(R.id.call_keyoard_up);
		mHideKeybord_img = (ImageView) findViewById(R.id.call_keyoard_up_img);
		mHideKeybord.setOnClickListener(this);
		callCantactLayout = (LinearLayout) findViewById(R.id.call_contact_layout);
		callCantactLayout.setOnClickListener(this);

		mCallerloc = (TextView) findViewById(R.id.tv_callerloc);
		connected_textview = (TextView) findViewById(R.id.call_textview_id);

		ImageView d_delButton = (ImageView) findViewById(R.id.call_del);
		d_delButton.setOnClickListener(this);
		d_delButton.setOnLongClickListener(mOnLongClickListener);
		TextView dail_incoming_answer = (TextView) findViewById(R.id.dail_incoming_answer);
		// The same view is given this activity as its click listener further down, which replaces
		// this listener. Taps then go through the dail_incoming_answer case of onClick.
		dail_incoming_answer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (cvMode) {
				case CVMODE_CALLIN:
					answerCall();
					break;
				}
			}
		});
		ImageButton connected_d_oneButton = (ImageButton) findViewById(R.id.call_d_one);
		connected_d_oneButton.setOnClickListener(this);
		ImageButton connected_d_twoButton = (ImageButton) findViewById(R.id.call_d_two);
		connected_d_twoButton.setOnClickListener(this);
		ImageButton connected_d_threeButton = (ImageButton) findViewById(R.id.call_d_three);
		connected_d_threeButton.setOnClickListener(this);
		ImageButton connected_d_fourButton = (ImageButton) findViewById(R.id.call_d_four);
		connected_d_fourButton.setOnClickListener(this);
		ImageButton connected_d_fiveButton = (ImageButton) findViewById(R.id.call_d_five);
		connected_d_fiveButton.setOnClickListener(this);
		ImageButton connected_d_sixButton = (ImageButton) findViewById(R.id.call_d_six);
		connected_d_sixButton.setOnClickListener(this);
		ImageButton connected_d_sevenButton = (ImageButton) findViewById(R.id.call_d_seven);
		connected_d_sevenButton.setOnClickListener(this);
		ImageButton connected_d_eightButton = (ImageButton) findViewById(R.id.call_d_eight);
		connected_d_eightButton.setOnClickListener(this);
		ImageButton connected_d_nineButton = (ImageButton) findViewById(R.id.call_d_nine);
		connected_d_nineButton.setOnClickListener(this);
		ImageButton connected_d_zeroButton = (ImageButton) findViewById(R.id.call_d_zero);
		connected_d_zeroButton.setOnClickListener(this);
		ImageButton connected_d_starButton = (ImageButton) findViewById(R.id.call_d_star);
		connected_d_starButton.setOnClickListener(this);
		ImageButton connected_d_poundButton = (ImageButton) findViewById(R.id.call_d_pound);
		connected_d_poundButton.setOnClickListener(this);

		TextView d_connected_end_upButton = (TextView) findViewById(R.id.dail_connected_end_up);
		d_connected_end_upButton.setOnClickListener(this);
		TextView d_incoming_answerButton = (TextView) findViewById(R.id.dail_incoming_answer);
		d_incoming_answerButton.setOnClickListener(this);
		TextView d_incoming_rejectButton = (TextView) findViewById(R.id.dail_incoming_reject);
		d_incoming_rejectButton.setOnClickListener(this);

		// One Timer thread runs both the tick task and the end task. Each task only posts a
		// message, so all view changes happen on the main thread in mHandler.
		mTimer = new Timer();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_UPDATE:
					refreshCallTime();
					break;
				case MSG_FINISH:
					finish();
					break;
				case MSG_CALLEND:
					onCallEnd();
				}
			}
		};
		mTimerTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_UPDATE);
			}
		};
		mEndTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(MSG_CALLEND);
			}
		};

		callReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int callEvent = intent.getIntExtra("callEvent", 0);
			}
		};
		IntentFilter intentfilter = new IntentFilter();
		registerReceiver(callReceiver, intentfilter);

		// Locks the orientation against the sensor on every device whose brand is not archos.
		if (!Build.BRAND.equalsIgnoreCase("archos")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}

		// Outgoing calls start as RECORD_CALLOUT with the connected panel showing. Incoming calls
		// start as RECORD_CALLMISS and take the wake lock through switchMode(true). answerCall
		// upgrades them to RECORD_CALLACCEPT, so an incoming call ended unanswered is logged as
		// missed.
		if (callType == CallActivity.CALLTYPE_OUT) {
			callStatusTV.setText("呼叫中...");
			recordType = CallLogsEntity.RECORD_CALLOUT;
			cvMode = CVMODE_NORMAL;
			callViewIncoming.setVisibility(View.GONE);
			callViewConnected.setVisibility(View.VISIBLE);
			switchMode(false);
		} else {
			callStatusTV.setText("收到呼叫...");
			recordType = CallLogsEntity.RECORD_CALLMISS;
			cvMode = CVMODE_CALLIN;
			callViewIncoming.setVisibility(View.VISIBLE);
			callViewConnected.setVisibility(View.GONE);
			switchMode(true);
		}
	}

	private void initControl() {
	}

	/**
	 * Checks connectivity only: with no network it shows an error toast and returns early.
	 */
	private void CallPhone(String phone) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_error_try_later, 3000).show();
			return;
		}
	}

	/**
	 * Shows the caller-location line only for input of ten or more characters; shorter input
	 * clears and hides it. For example, the empty string from the long-press delete hides it.
	 */
	private void checkCallerloc(String callerloc) {
		if (callerloc.length() >= 10) {
			mCallerloc.setVisibility(View.VISIBLE);
		} else {
			mCallerloc.setText("");
			mCallerloc.setVisibility(View.GONE);
		}
	}

	/**
	 * With callin true, creates the screen-waking wake lock on first use, acquires it and hides
	 * the call menu. With callin false, shows the menu and resets cvMode to CVMODE_NORMAL, so the
	 * answer listener stops acting.
	 */
	private void switchMode(boolean callin) {
		if (callin) {
			if (inWakeLock == null) {
				inWakeLock = powerManager.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"QQVoice.CallIn");
				inWakeLock.setReferenceCounted(false);
			}
			inWakeLock.acquire();
			callmenu.setVisibility(View.GONE);
		} else {
			callmenu.setVisibility(View.VISIBLE);
			cvMode = CVMODE_NORMAL;
		}
	}

	/**
	 * Releases the wake lock only for incoming calls that still hold it, then swaps to the
	 * connected panel, marks the call accepted and starts the timer. Setting the lock to null
	 * makes the proximity listener build a new one on its next reading.
	 */
	private void answerCall() {
		if ((callType == CallActivity.CALLTYPE_IN) && (inWakeLock != null)
				&& inWakeLock.isHeld()) {
			inWakeLock.release();
			inWakeLock = null;
		}
		callViewIncoming.setVisibility(View.GONE);
		callViewConnected.setVisibility(View.VISIBLE);
		switchMode(false);
		recordType = CallLogsEntity.RECORD_CALLACCEPT;
		callStart();
	}

	/**
	 * Hang-up path for the end, reject and connecting-end buttons. It releases the incoming wake
	 * lock and unregisters the receiver before callEnd logs the call and finishes.
	 */
	private void endCall() {
		if ((callType == CallActivity.CALLTYPE_IN) && (inWakeLock != null)
				&& inWakeLock.isHeld()) {
			inWakeLock.release();
			inWakeLock = null;
		}
		// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
		// registered, for example after onCallEnd has already run, so the call is wrapped.
		try {
			unregisterReceiver(callReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callEnd();
	}

	public void reject() {

	}

	public void answer() {

	}

	/**
	 * Shows only the main dialpad layout and hides the incoming, connecting and connected layouts.
	 */
	void onIdle() {
		bLock = false;
		// 终止呼死
		mDialpadMainLayout.setVisibility(View.VISIBLE);
		mDialpadIncommingLayout.setVisibility(View.GONE);
		mDialpadConnectingLayout.setVisibility(View.GONE);
		mDialpadConnecttedLayout.setVisibility(View.GONE);
	}

	void onIncomming() {
		bLock = true;
		// 来电呼死
		mDialpadMainLayout.setVisibility(View.GONE);
		mDialpadIncommingLayout.setVisibility(View.VISIBLE);
		mDialpadConnectingLayout.setVisibility(View.GONE);
		mDialpadConnecttedLayout.setVisibility(View.GONE);
	}

	void onConnectted() {
		bLock = true;
		// 拨入后接通呼死
		mDialpadMainLayout.setVisibility(View.GONE);
		mDialpadIncommingLayout.setVisibility(View.GONE);
		mDialpadConnectingLayout.setVisibility(View.GONE);
		mDialpadConnecttedLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * When SsoundApplication.isGetSip is set, shows only the connecting layout. Otherwise it calls
	 * reject and falls back to the idle layout.
	 */
	void onConnecting() {
		if (SsoundApplication.isGetSip) {
			bLock = true;
			// 拨入后正在拨出呼死
			mDialpadMainLayout.setVisibility(View.GONE);
			mDialpadIncommingLayout.setVisibility(View.GONE);
			mDialpadConnectingLayout.setVisibility(View.VISIBLE);
			mDialpadConnecttedLayout.setVisibility(View.GONE);
		} else {
			// 调用来电呼死
			this.reject();
			// 调用初始化呼死
			this.onIdle();
		}
	}

	/**
	 * Appends one keypad key to the number line, putting a single '-' before the first key. For
	 * example, "123" plus "4" gives "123-4", and then "5" gives "123-45". If callNumber already
	 * contains '-', no separator is added.
	 */
	private void refreshInfo(String keyStr) {
		String curInfo = callInfoTV.getText().toString();
		if (curInfo.contains("-")) {
			callInfoTV.setText(curInfo + keyStr);
		} else {
			callInfoTV.setText(curInfo + "-" + keyStr);
		}
	}

	/**
	 * Formats callTime as zero-padded hh:mm:ss. For 3725: 3725 / 3600 = 1 hour, (3725 % 3600) / 60
	 * = 2 minutes, 3725 % 60 = 5 seconds, giving "01:02:05". Hour counts above 99 simply widen the
	 * field.
	 */
	private String getCallTime() {
		int h = callTime / 3600;
		int m = (callTime % 3600) / 60;
		int s = callTime % 60;
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	/**
	 * Runs on the UI thread once per MSG_UPDATE, which means once per second.
	 */
	private void refreshCallTime() {
		callTime++;
		callStatusTV.setText(getCallTime());
	}

	private void callStart() {
		callStatusTV.setText("00:00:00");
		// The first tick comes after 1 s and then every 1 s. A TimerTask can be scheduled only
		// once, and callEnd sets mTimerTask to null, so callStart may run at most once per
		// activity.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * Stops the tick and hides the menu and dialpad. It then builds the log entry from
	 * callStartTime, callTime and recordType, stores it and finishes.
	 */
	private void callEnd() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		callStatusTV.setText("通话结束");
		callmenu.setVisibility(View.GONE);
		dialpad.setVisibility(View.INVISIBLE);

		String s = "语音通话 " + "通话时长:" + getCallTime();

		CallLogsEntity callLog = new CallLogsEntity();
		callLog.setId(String.valueOf(callStartTime));
		// getCallPhone strips the handled prefix, and the contact lookup below uses the same
		// stripped number.
		callLog.setPhone(getCallPhone(callNumber));
		callLog.setType(Integer.toString(recordType));
		callLog.setDate(String.valueOf(callStartTime));
		callLog.setTimelongs(callTime);
		ContactEntity entity = DataLogic.getInstance().getContactByUid(
				getCallPhone(callNumber));
		// For a known contact, user comes from the contact, and name takes the passed-in callName,
		// falling back to the contact's name. Otherwise user is the raw callNumber and no name is
		// set.
		if (entity != null) {// 是好友
			callLog.setUser(entity.getUser());
			if (TextUtils.isEmpty(callName)) {
				callLog.setName(entity.getName());
			} else {
				callLog.setName(callName);
			}
		} else {
			callLog.setUser(callNumber);
		}

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("callduration", Integer.toString(callTime));
			Log.v("callnumber", getCallPhone(callNumber));
			Log.v("calldate", String.valueOf(callStartTime));
			Log.v("callType", Integer.toString(recordType));
		}

		putCallLogToDB(callLog);

		finish();
	}

	private void onCallRing() {

	}

	private void onCallAnswer() {
		callStart();
	}

	/**
	 * Reached from mEndTask through MSG_CALLEND. It does the same release, unregister and
	 * log-and-finish steps as endCall.
	 */
	private void onCallEnd() {
		if ((callType == CallActivity.CALLTYPE_IN) && (inWakeLock != null)
				&& inWakeLock.isHeld()) {
			inWakeLock.release();
			inWakeLock = null;
		}
		try {
			unregisterReceiver(callReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		callEnd();
	}

	/**
	 * Static entry point that packs type, name and number into extras. A null or empty name is
	 * stored as "", which callEnd's TextUtils.isEmpty check treats as no name.
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
	 */
	public static void showCallView(Context mContext, int type, String name,
			String number) {
		Bundle bundle = new Bundle();
		bundle.putInt("callType", type);
		if ((name != null) && (name.length() > 0))
			bundle.putString("callName", name);
		else
			bundle.putString("callName", "");
		bundle.putString("callNumber", number);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(mContext, CallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		mContext.startActivity(intent);
	}

	private void addBroadcastReceiver() {
	}

	/**
	 * Disables the keyguard before the base resume. onPause re-enables it, so the two stay paired.
	 */
	protected void onResume() {
		disableKeyguard();
		super.onResume();
		if (PreferencesConfig.LOG_ENABLE) {
			Log.i("CallActivity", "=============>onResume");
		}
	}

	protected void onPause() {
		reenableKeyguard();
		super.onPause();
	}

	/**
	 * Cancels the Timer and both tasks so no message reaches mHandler after destruction. It
	 * releases the wake lock if held and unregisters the sensor listener only if registration
	 * happened.
	 */
	protected void onDestroy() {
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

		if ((inWakeLock != null) && inWakeLock.isHeld()) {
			inWakeLock.release();
			inWakeLock = null;
		}
		if (positionLinstener != null && isRegisterPostionSensor) {
			sensorManager.unregisterListener(positionLinstener);
		}
		super.onDestroy();
		if (PreferencesConfig.LOG_ENABLE) {
			Log.i("CallActivity", "=============>onDestroy");
		}
	}

	/**
	 * Back always returns true without reaching the base class. Menu, home and search are
	 * swallowed only while the black overlay is shown; otherwise they fall through to default and
	 * go to super, as every other key does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
			if (blackScreenView != null) {
				break;
			}
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		}
		return res;
	}

	@Override
	public void handleDataEvent(Object sender, int eventType, Object data) {
		// Only events from DataLogic are handled; WHAT_UPDATE_XMPP_LIST is only logged.
		if (sender == DataLogic.getInstance()) {
			switch (eventType) {
			case DataLogic.WHAT_UPDATE_XMPP_LIST:
				if (PreferencesConfig.LOG_ENABLE) {
					Log.w(TAG, "GET_XMPP_FRIENDS over");
				}
				break;
			}
		}
	}

	@Override
	public void registerListener() {
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	/**
	 * Single dispatcher for every view given this listener. Digit, star and pound keys append to
	 * both the typed-digits view and, through refreshInfo, the number line.
	 */
	@Override
	public void onClick(View v) {
		String cuButton;
		switch (v.getId()) {
		case R.id.call_keyoard_up:
			// Showing the dialpad hides the portrait area and connected controls; hiding it
			// restores them.
			if (dialpad.getVisibility() != View.VISIBLE) {
				mHideKeybord_img
						.setBackgroundResource(R.drawable.call_icon_close);
				dialpad.setVisibility(View.VISIBLE);
				callViewImg.setVisibility(View.GONE);
				callViewConnected.setVisibility(View.GONE);
			} else {
				mHideKeybord_img
						.setBackgroundResource(R.drawable.call_icon_open);
				dialpad.setVisibility(View.GONE);
				callViewImg.setVisibility(View.VISIBLE);
				callViewConnected.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.dail_connected_end_up:
			endCall();
			break;

		case R.id.call_contact_layout: {
			Intent dialpage = new Intent(this, NewChatActivity.class);
			dialpage.putExtra("activity", "CallActivity");
			startActivity(dialpage);
		}
			break;
		case R.id.call_del:
			// Removes the last typed key. The number line is first set to number-dash-digits using
			// the text before deletion, and reset to the bare number only when nothing was typed.
			// For example, with "45" typed it shows "number-45" while the digits view becomes "4".
			cuButton = connected_textview.getText().toString();

			callInfoTV.setText(this.callNumber + "-" + cuButton);
			if ((cuButton.length() == 0)) {
				callInfoTV.setText(this.callNumber + cuButton);
			} else {
				cuButton = cuButton.substring(0, cuButton.length() - 1);
				connected_textview.setText(cuButton);
				checkCallerloc(cuButton);
			}
			break;
		case R.id.call_d_one:
			cuButton = connected_textview.getText().toString() + "1";
			connected_textview.setText(cuButton);
			refreshInfo("1");
			break;
		case R.id.call_d_two:
			cuButton = connected_textview.getText().toString() + "2";
			connected_textview.setText(cuButton);
			refreshInfo("2");
			break;
		case R.id.call_d_three:
			cuButton = connected_textview.getText().toString() + "3";
			connected_textview.setText(cuButton);
			refreshInfo("3");
			break;
		case R.id.call_d_four:
			cuButton = connected_textview.getText().toString() + "4";
			connected_textview.setText(cuButton);
			refreshInfo("4");
			break;
		case R.id.call_d_five:
			cuButton = connected_textview.getText().toString() + "5";
			connected_textview.setText(cuButton);
			refreshInfo("5");
			break;
		case R.id.call_d_six:
			cuButton = connected_textview.getText().toString() + "6";
			connected_textview.setText(cuButton);
			refreshInfo("6");
			break;
		case R.id.call_d_seven:
			cuButton = connected_textview.getText().toString() + "7";
			connected_textview.setText(cuButton);
			refreshInfo("7");
			break;

		case R.id.call_d_eight:
			cuButton = connected_textview.getText().toString() + "8";
			connected_textview.setText(cuButton);
			refreshInfo("8");
			break;

		case R.id.call_d_nine:
			cuButton = connected_textview.getText().toString() + "9";
			connected_textview.setText(cuButton);
			refreshInfo("9");
			break;

		case R.id.call_d_star:
			cuButton = connected_textview.getText().toString() + "*";
			connected_textview.setText(cuButton);
			refreshInfo("*");
			break;
		case R.id.call_d_zero:
			cuButton = connected_textview.getText().toString() + "0";
			connected_textview.setText(cuButton);
			refreshInfo("0");
			break;
		case R.id.call_d_pound:
			cuButton = connected_textview.getText().toString() + "#";
			connected_textview.setText(cuButton);
			refreshInfo("#");
			break;
		case R.id.dail_incoming_answer:
			answerCall();
			break;
		case R.id.dail_incoming_reject:
			endCall();
			break;
		case R.id.dail_connected_mute:
			setMute();
			break;
		case R.id.dail_connected_sound:
			setSpeaker();
			break;
		case R.id.dail_connecting_end_up:
			endCall();
			break;
		default:
			break;
		}

	}

	/**
	 * Flips the flag and the button background; no audio routing is changed here.
	 */
	private void setSpeaker() {
		speakerOn = !speakerOn;
		if (speakerOn) {
			dail_connected_sound.setBackgroundResource(R.drawable.call_icon_sound_down);
		}else {
			dail_connected_sound.setBackgroundResource(R.drawable.call_icon_sound_up);
		}
	}

	/**
	 * Flips the flag and the button background; no microphone state is changed here.
	 */
	private void setMute() {
		muteOn = !muteOn;
		if (muteOn) {
			dail_connected_mute.setBackgroundResource(R.drawable.call_icon_mute_dowm);
		} else {
			dail_connected_mute.setBackgroundResource(R.drawable.call_icon_mute_up);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	/**
	 * On what 5, checks the network for calleeValue and then moves to the connecting layout; other
	 * messages are ignored.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5: {
				CallPhone(calleeValue);
				onConnecting();
			}
				break;

			default: {
				break;
			}
			}
		}
	};

	/**
	 * Static, so one value is shared by all instances of this activity.
	 */
	private static String calleeValue; // 存储被叫号码
	/**
	 * Type stored with the call log: RECORD_CALLOUT, RECORD_CALLMISS or RECORD_CALLACCEPT, as set
	 * in onCreate and answerCall.
	 */
	private int recordType;

	// 注册监听距离感应器
	private void registerPositionSensor() {
		// Registers on the first proximity sensor found and stops looking. With none,
		// isRegisterPostionSensor stays false and no listener is registered.
		positionLinstener = new PositionSensorLinstener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 通过遍历,找到距离感应器
		List<Sensor> sensorlist = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensorlist) {
			if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
				isRegisterPostionSensor = true;
				// 获取最大范围
				this.maxRange = sensor.getMaximumRange();
				sensorManager.registerListener(positionLinstener, sensor,
						SensorManager.SENSOR_DELAY_GAME);
				break;
			}
		}

	}

	// 接受广播的监听的广播内容
	private class TocVoiceDialPadBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Maps the "state" extra to a layout handler: IDLE, RINGING, DIALING or OFFHOOK; any other
		 * value does nothing. "state" must be present, since equals is called on it.
		 */
		public void onReceive(Context context, Intent intent) {
			if (PreferencesConfig.LOG_ENABLE)
				Log.e("KeyBoradHDActivity", "intent = " + intent);
			String state = intent.getStringExtra("state");
			String number = intent.getStringExtra("incoming_number");
			if (PreferencesConfig.LOG_ENABLE) {
				Log.e("KeyBoradHDActivity", "state = " + state);
				Log.e("KeyBoradHDActivity", "number = " + number);
			}
			if (state.equals("IDLE")) {
				onIdle();
			} // 来电呼死
			else if (state.equals("RINGING")) {
				onIncomming();
			}
			// 正在拨出呼死
			else if (state.equals("DIALING")) {
				onConnecting();
			} else if (state.equals("OFFHOOK")) {
				onConnectted();
			}
		}
	}

	// 距离感应监听
	private class PositionSensorLinstener implements SensorEventListener {

		/**
		 * A near reading (value below maxRange) with the lock held releases it, and if the screen
		 * is still on, covers the window with the black overlay. A far reading with the lock not
		 * held removes the overlay and reacquires the lock, waking the screen. For example, with
		 * maxRange 5, a reading of 0 is near and 5 is far. A lock created here is not acquired, so
		 * nothing happens on near readings until a far reading acquires it.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			float value = event.values[0];
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (inWakeLock == null) {
					inWakeLock = powerManager.newWakeLock(
							PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"QQVoice.CallIn");
					inWakeLock.setReferenceCounted(false);
				}

				if (value < maxRange) {
					if ((inWakeLock != null) && inWakeLock.isHeld()) {
						inWakeLock.release();
						if (powerManager.isScreenOn()) {
							WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
							layoutParam.height = WindowManager.LayoutParams.FILL_PARENT;
							layoutParam.width = WindowManager.LayoutParams.FILL_PARENT;
							layoutParam.flags = WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							layoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION;
							blackScreenView = View.inflate(CallActivity.this,
									R.layout.black_screen, null);
							windowManager.addView(blackScreenView, layoutParam);
						}
					}
				} else {
					if ((inWakeLock != null) && !inWakeLock.isHeld()) {
						if (blackScreenView != null) {
							windowManager.removeView(blackScreenView);
							blackScreenView = null;
						}
						inWakeLock.acquire();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	}

	/**
	 * Creates the keyguard lock on first use and marks it enabled, then disables it at most once.
	 * kgEnabled blocks repeated disables and tells reenableKeyguard whether there is anything to
	 * undo.
	 */
	private void disableKeyguard() {
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("Sipdroid");
			kgEnabled = true;
		}
		if (kgEnabled) {
			mKeyguardLock.disableKeyguard();
			kgEnabled = false;
		}
	}

	/**
	 * 重新启用自带锁的键值.
	 */
	private void reenableKeyguard() {
		// Does nothing unless disableKeyguard has run since the last re-enable.
		if (!kgEnabled) {
			mKeyguardLock.reenableKeyguard();
			kgEnabled = true;
		}
	}

	/** Whether or not the keyguard is enabled currently. */
	private boolean kgEnabled;

	/**
	 * Drops the first six characters when the number starts with "950130", so "950130123" becomes
	 * "123". Any other number comes back with the same content. phone must not be null.
	 */
	private static String getCallPhone(String phone) {
		String mTempNumber = phone;

		if (phone.startsWith("950130")) {
			mTempNumber = mTempNumber.substring(6);
		} else {
			mTempNumber = mTempNumber.substring(0);
		}
		return mTempNumber;
	}

	/**
	 * Called from callEnd for each finished call. It writes the entry through DbHelper before
	 * notifying DataLogic.
	 */
	private static void putCallLogToDB(CallLogsEntity callLog) {

		DbHelper.getInstance().putCallLog(callLog);
		// Tells DataLogic listeners that a new call log entry exists.
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER, callLog);
	}

}
