/*
 * Runs one multi-party voice meeting screen in three modes picked from the "key" intent extra: "2"
 * joins a running meeting, "3" shows an ended one with a restart button, and other values edit the
 * member grid before creating a meeting. memberList starts as a copy of DataLogic's add-contact
 * list, and the grid adapter may show a "NEWONE" add tile as its last entry. Start and restart
 * call MeetingManager asynchronously, and the results come back through handleDataEvent, which on
 * join switches to meeting mode, starts the per-second timer and sends XMPP invitations. Leaving
 * or closing the meeting writes a call-log entry, restores the music volume and finishes.
 */
package com.garlero.ssound.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garlero.common.Network;
import com.garlero.common.PublicUtil;
import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.ContactListAdapter;
import com.garlero.ssound.adapter.FrsGridViewAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.entity.MeetintReturnEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.view.CustomDialog;
import com.garlero.xmpp.XmppManager;
import com.garlero.xmpp.content.FrsMeetingContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Presence;

/** 
 * @Description 会议界面 FRS
 */
public class FrsMeetingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FrsMeetingActivity";

	/** 会议界面 界面元素 */
	private TextView titleTv;
	private LinearLayout startLL;
	private LinearLayout restartLL;
	/**
	 * Intent extra keys. EXTRA_KEY's values "2" and "3" choose the mode. In restart mode,
	 * EXTRA_MEETING_CORA equal to "1" takes the buddy's number and hides the restart button.
	 */
	public static final String EXTRA_KEY = "key";
	public static final String EXTRA_MEETING_BUDDY = "buddy";
	public static final String EXTRA_MEETING_CORA = "cora";
	/**
	 * The three screen modes. myPattern holds the current one, and setView both updates it and
	 * swaps the visible layouts.
	 */
	public static final int _EDITPATTERN = 1;
	public static final int _MEETINGPATTERN = 2;
	public static final int _REMEETINGPATTERN = 3;
	private int myPattern = _EDITPATTERN;
	// 会议成员成员列表
	private ArrayList<ContactEntity> memberList;
	private FrsGridViewAdapter adapter;// 会议成员适配器
	private TextView memberNumTv;
	private GridView memberGrid;
	private Button startMeetingBtn;
	private Button meetingEditCancelBtn;
	private Button restartMeetingBtn;
	private Button restartBackBtn;
	/**
	 * Toggled by setSpeaker and starts false, so the first press turns the speakerphone on.
	 */
	private boolean speakerOn;// 扬声器手机模式
	/**
	 * Toggled by setMute and then passed as is to MicOpen; true selects the open-sound icon.
	 */
	private boolean muteOn;// 麦克风
	/**
	 * Set to true in setView(_MEETINGPATTERN). Cleared when the user presses the mic button, after
	 * which mic-state reports (WHAT_MEETING_MIC) no longer change the mic.
	 */
	private boolean bCreateOrAdd = false;
	/**
	 * Set true when setView enters meeting mode and cleared by the mic button. While it is true, a
	 * closed-mic report in handleDataEvent toggles muteOn and sends it to MicOpen.
	 */
	private boolean bAddMeeting = false;
	
	/** 会议界面 弹出框 添加联想人界面 表头 会议主题-时间-时长 */ 
	private ListView addFriendLV;
	/**
	 * Picker chain: dateListener fills the date and shows timePick, whose listener fills the start
	 * time and shows timeDurationPick.
	 */
	private DatePickerDialog datePick;
	private Calendar dateAndTime;
	private TimePickerDialog timePick;
	private TimePickerDialog timeDurationPick;
	
	/** 会议界面 底部 语音通话 */ 
	private ImageButton speakerBtn;
	private ImageButton soundBtn;
	private ImageButton stopMeetingBtn;
	private TextView speakerTv;
	private TextView soundTv;
	private TextView stopTv;
	private LinearLayout ingLL;
	

	/** 会议界面 通话时长 计时器 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TimerTask mDelayTask;
	/**
	 * Message codes for mHandler, posted by timer tasks from the Timer thread so that view updates
	 * and finish run on the handler's thread.
	 */
	private static final int MSG_UPDATE = 0;
	/**
	 * Set once in onCreate, in epoch millis. It serves as the log id, date and time and as the
	 * invitation start time, even when the join comes later.
	 */
	private long callStartTime;
	private Handler mHandler;
	/**
	 * Elapsed seconds, counted as timer ticks rather than taken from the clock.
	 */
	private int callTime;
	private static final int MSG_FINISH = 1;
	/** 会议界面 会议状态信息 日志信息 */
	private TextView callStatusTV;
	private TextView meetingInfo;
	private String callName;
	private String callNumber;
	/**
	 * 1 when joining someone else's meeting ("2"), 0 otherwise; callEnd writes it as the log
	 * entry's type.
	 */
	private int recordType;
	// The meeting's id, kept for the call log: the manager clears its own when the meeting ends.
	private String meetingId;
	private int callType;
	private String meetingName;
	/**
	 * Comma-joined phone list from the last invitation sent; callEnd prefers it over rebuilding
	 * the list from DataLogic.
	 */
	private String phoneListCurrent;	
	private static final int MSG_CALLEND = 2;
    private String buddyPhone;
    // 免提
    private AudioManager audioManager;
    ScrollView scrollview;
    /**
     * Posts MSG_CALLEND, which runs onCallEnd on the handler thread. It is cancelled in onDestroy.
     */
    private TimerTask mEndTask;
    /**
     * The most recent loading dialog. Each showProgressDialog call replaces it.
     */
    CustomDialog mProgressDialog;
	public void setPattern(int pattern){
		// Only stores the mode; views change only through setView.
		myPattern = pattern;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frs_meeting_edit);
		memberGrid = (GridView) findViewById(R.id.gridview);
		memberNumTv = (TextView) findViewById(R.id.meeting_tv_membernum);
		startLL = (LinearLayout) findViewById(R.id.meeting_ll_start);
		ingLL = (LinearLayout) findViewById(R.id.meeting_ll_ing);
		restartLL = (LinearLayout) findViewById(R.id.meeting_ll_restart);
		titleTv = (TextView) findViewById(R.id.meeting_tv_title);
		callStatusTV = (TextView) findViewById(R.id.timestatus_tv);
		titleTv.setOnClickListener(this);
		meetingEditCancelBtn = (Button) findViewById(R.id.meeting_btn_cancel);
		meetingEditCancelBtn.setOnClickListener(this);
		restartBackBtn = (Button) findViewById(R.id.meeting_btn_back);
		restartBackBtn.setOnClickListener(this);
		speakerTv = (TextView) findViewById(R.id.meeting_tv_speaker);
		soundTv = (TextView) findViewById(R.id.meeting_tv_sound);
		stopTv = (TextView) findViewById(R.id.meeting_tv_stop);
		
		// Only the picker listeners at the end of the class write to this calendar.
		dateAndTime  = Calendar.getInstance(Locale.CHINA);

		// "2" means joining an existing meeting: the buddy's number becomes the call number and
		// the title comes from the manager's current meeting name.
		if (getIntent().getStringExtra(EXTRA_KEY).equals("2")) {
			myPattern = _MEETINGPATTERN;
			recordType = 1;
			buddyPhone = getIntent().getStringExtra(EXTRA_MEETING_BUDDY);
			callNumber = buddyPhone;
			this.setTitle(MeetingManager.getMeetingManager().getMeetingName());
		} else if(getIntent().getStringExtra(EXTRA_KEY).equals("3")) {
			myPattern = _REMEETINGPATTERN;
			recordType = 0;
			// In restart mode, CORA "1" keeps the buddy as the call number; otherwise the local
			// user's number is used.
			if (getIntent().getStringExtra(EXTRA_MEETING_CORA).equals("1")) {
				buddyPhone = getIntent().getStringExtra(EXTRA_MEETING_BUDDY);
				callNumber = buddyPhone;
			} else {
				buddyPhone = PreferencesConfig.getUserNumber();
				callNumber = PreferencesConfig.getUserNumber();
			}
			this.setTitle(MeetingManager.getMeetingManager().getMeetingName());
		}else{
			// Edit mode is where the local user creates the meeting, and its stop label is set to
			// close it.
			stopTv.setText("关闭会议");
			myPattern = _EDITPATTERN;
			recordType = 0; 
			buddyPhone = PreferencesConfig.getUserNumber();
			callNumber = PreferencesConfig.getUserNumber();
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The stream's volume is kept here and written back to STREAM_MUSIC in callEnd().
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Taken here at screen creation, not when the meeting is joined, so the logged duration
		// counter and start time can differ.
		callStartTime = System.currentTimeMillis();
		callTime = 0;
		
		memberList = new ArrayList<ContactEntity>();
		// memberList is a separate ArrayList, so long-press removals in edit mode do not shrink
		// DataLogic's list.
		memberList.addAll(DataLogic.getAddContactList()); // 添加到会议中的人
		if (!TextUtils.isEmpty(buddyPhone)) {
			// Each member whose user equals buddyPhone gets that number through setUserCreate.
			for (ContactEntity contactEntity : memberList) {
				if(buddyPhone.equals(contactEntity.getUser())){
					contactEntity.setUserCreate(this.buddyPhone);
				}
			}
		}
		
		adapter = new FrsGridViewAdapter(this, memberList); // 建立适配器
		// The add-tag flag is off only when joining an existing meeting; creators and restarters
		// get it on.
		if (!getIntent().getStringExtra(EXTRA_KEY).equals("2")) {
			adapter.setShowAddTag(true);
		}else {
			adapter.setShowAddTag(false);
		}
		
		memberGrid.setAdapter(adapter); // 给GridView装配数据

		// 显示成员数量
		int memberNum = memberList.size();
		// The trailing "NEWONE" entry is the add tile and is not counted. For example, three
		// contacts plus the tile show 3/6. An empty list leaves the label as the layout has it.
		if (memberNum != 0) {
			if (memberList.get(memberList.size() - 1).getName() == "NEWONE")
				memberNum--;
			memberNumTv.setText("会话成员（" + memberNum + "/6)");
		}
		mTimer = null;
		mTimer = new Timer();
		// Created on the main thread in onCreate. Timer tasks run on the Timer's own thread and
		// only post codes here, so refreshCallTime, finish and onCallEnd touch views on the main
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE: {
					refreshCallTime();
	
					break;
				}
				case MSG_FINISH:
					finish();
					break;
				case MSG_CALLEND:
					onCallEnd();
					break;
				}
			}
		};

		// Scheduled by callStart at one-second intervals; callEnd cancels it and sets it to null.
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
		// Runs last because meeting mode calls callStart, which needs mTimer, mTimerTask and the
		// handler built above.
		setView(myPattern);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.meeting_tv_title: // 点击会话主题对弹出框操作
			// The topic can be edited only in edit mode. The name typed into the dialog reaches
			// setTitle, which ignores an empty entry.
			if (this.myPattern == _EDITPATTERN) {
				final CustomDialog dialog = new CustomDialog(this,
						R.layout.layout_dialog_warning);
				final View view = dialog.getCustomView();
				TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_warning_dialog_title);
				titleTextView.setText("会议主题");
				TextView waringTextView = (TextView) view
						.findViewById(R.id.tv_warning_dialog_content);
				waringTextView.setVisibility(View.GONE);
				final EditText nameEd = (EditText) view
						.findViewById(R.id.et_warning_dialog_edittext);
				nameEd.setVisibility(View.VISIBLE);
				nameEd.setText("");
				view.findViewById(R.id.tv_warning_dialog_iconview)
						.setBackgroundResource(
								android.R.drawable.ic_dialog_info); // 设置弹出框的图标ICON
				// 给“确定”按钮指定事件处理器
				view.findViewById(R.id.btn_warning_dialog_ok).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss(); // 关闭对话框
								// setTitle also stores the name in meetingName, which start and
								// restart pass to the manager.
								setTitle(nameEd.getText().toString());
							}
						});
				view.findViewById(R.id.btn_warning_dialog_cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss(); // 关闭对话框
							}
						});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			break;
		case R.id.meeting_btn_cancel: // 取消会议的创建
			// WHAT_UPDATE_ADDCONTACTLIST is sent to DataLogic before the screen closes, the same
			// as on the meeting-end reports.
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_ADDCONTACTLIST, null);
			finish();
			break;
		// The back button in restart mode does the same as cancel in edit mode.
		case R.id.meeting_btn_back: // 取消会议的创建
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_ADDCONTACTLIST, null);
			finish();
			break;
		case R.id.meeting_btn_start_meeting: // 启动会议
			// Without a network connection, a warning dialog opens with this activity as its OK
			// listener; that press arrives as btn_warning_dialog_ok below and opens the system
			// settings.
			if(!(new Network().isNetworkAvailable(getApplicationContext()))){
				CustomDialog.createWarningDialog(this,
						R.string.dialog_title_caution,
						R.string.network_error_goto_setting, R.string.sure,
						this, R.string.cancel, null);
			}else {
				// Creation is asynchronous. The outcome arrives in handleDataEvent as created,
				// error or joined, and the progress dialog closes the screen if nothing dismisses
				// it within 40 s.
				MeetingManager.getMeetingManager().setMeetingName(meetingName);
				MeetingManager.getMeetingManager().MeetingCreate();

				showProgressDialog("正在创建并加入会议请稍后...");
			}
			break;

		case R.id.meeting_imgbtn_speaker: // 扬声器设置
			setSpeaker();
			break;
			
		case R.id.meeting_imgbtn_sound: // 话筒设置
			// The user now owns the mic state, so later closed-mic reports are ignored. muteOn is
			// toggled and then sent: false becomes true and MicOpen(true) is called.
			bAddMeeting = false;
			setMute();
			MeetingManager.getMeetingManager().MicOpen(muteOn);
			break;

		case R.id.meeting_imgbtn_stop: // 退出会议
			closeMeeting();
			break;
			
		// Restart creates a fresh meeting with the current meetingName. The create-success and
		// join reports then move the screen into meeting mode.
		case R.id.meeting_btn_restart_meeting: // 重新进入会议
			if(!(new Network().isNetworkAvailable(getApplicationContext()))){
				CustomDialog.createWarningDialog(this,
						R.string.dialog_title_caution,
						R.string.network_error_goto_setting, R.string.sure,
						this, R.string.cancel, null);
			}else{
				MeetingManager.getMeetingManager().setMeetingName(meetingName);
				MeetingManager.getMeetingManager().MeetingCreate();

				showProgressDialog("正在创建并加入会议请稍后...");
			}
			break;
			
		// Reached from the network warning dialog above, because this activity was passed as its
		// click listener.
		case R.id.btn_warning_dialog_ok: // 启动系统设置界面
			PublicUtil.jump2NetworkSetting(this);
			break;
		default:
			break;
		}
	}

	// 选择对应的View
	private void setView(int viewIdx) {
		// Records the mode first so that the back key, the timeout and network-error handling see
		// it. It then shows exactly one of the start, ongoing or restart layouts and rewires the
		// grid's listeners for that mode.
		myPattern = viewIdx;
        switch (viewIdx) {
        case _EDITPATTERN:
        	// The start button is looked up and wired only in edit mode.
        	startMeetingBtn = (Button) findViewById(R.id.meeting_btn_start_meeting);
    		startMeetingBtn.setOnClickListener(this);  
    		memberNumTv.setVisibility(View.VISIBLE);
			startLL.setVisibility(View.VISIBLE);
			ingLL.setVisibility(View.GONE);
			restartLL.setVisibility(View.GONE);
			meetingEditCancelBtn.setVisibility(View.VISIBLE);
			restartBackBtn.setVisibility(View.GONE);
			memberGrid.setClickable(true);
        	// In edit mode, tapping the add tile hands picking back to DataLogic and closes the
        	// screen; other tiles do nothing.
        	memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping the "NEWONE" tile sends WHAT_UPDATE_ADDCONTACTLIST_ADD and closes this
					// screen instead of opening a picker here.
					if (TextUtils.equals(memberList.get(position).getName(),
							"NEWONE")) {// 如果是点击的最后一个
						DataLogic.getInstance().sendMessage(
								DataLogic.WHAT_UPDATE_ADDCONTACTLIST_ADD, null);
						finish();
					}
				}
			});

        	// Long press removes a member. The first entry is never removed, nor is the add tile,
        	// and nothing happens while the list has three or fewer entries. For example, 4
        	// contacts plus the tile makes 5 entries; removing position 2 leaves 4 and shows 3/6.
        	// Returning true consumes the press.
        	memberGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						return false;
					}

					int memberNum = 0;
					// The count includes the tile, so with the tile present at least two contacts
					// always remain.
					if (memberList.size() <= 3) {
						return false;
					} else if (!TextUtils.equals(memberList.get(position)
							.getName(), "NEWONE")) {
						memberList.remove(position);
						adapter.notifyDataSetChanged();
						memberNum = memberList.size();
						if (memberList.get(memberList.size() - 1).getName() == "NEWONE")
							memberNum--;
						memberNumTv.setText("会话成员（" + memberNum + "/6)");
					} else {
						return false;
					}
					return true;
				}
			});
			break;

        // Meeting mode first locks the grid and starts the call timer; the creator-only branch
        // below re-opens adding.
        case _MEETINGPATTERN:
        	speakerBtn = (ImageButton) findViewById(R.id.meeting_imgbtn_speaker);
        	soundBtn = (ImageButton) findViewById(R.id.meeting_imgbtn_sound);
        	stopMeetingBtn = (ImageButton) findViewById(R.id.meeting_imgbtn_stop);
    		meetingInfo = (TextView) findViewById(R.id.meeting_userinfo);
			speakerBtn.setOnClickListener(this);
			soundBtn.setOnClickListener(this);
			stopMeetingBtn.setOnClickListener(this);
			memberNumTv.setVisibility(View.INVISIBLE);
			startLL.setVisibility(View.GONE);
			ingLL.setVisibility(View.VISIBLE);
			restartLL.setVisibility(View.GONE);
			meetingEditCancelBtn.setVisibility(View.GONE);
			restartBackBtn.setVisibility(View.GONE);
			memberGrid.setClickable(false);
			memberGrid.setOnItemClickListener(null);
			memberGrid.setOnItemLongClickListener(null);
			callStart();
			this.bAddMeeting = true;
			// setView(_MEETINGPATTERN) is reached from onCreate for "2" and also from the join
			// report after creating a meeting, so the intent key is checked again here.
			if (!getIntent().getStringExtra(EXTRA_KEY).equals("2")) {
				adapter.setShowAddTag(true);
				memberGrid.setClickable(true);
				// Tapping the add tile opens ChooseActivity. When the user returns, onResume
				// compares the lists and invites new picks.
				memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if (TextUtils.equals(memberList.get(position).getName(),
								"NEWONE")) {// 如果是点击的最后一个
							Intent intent = new Intent();
							intent.setClass(FrsMeetingActivity.this, ChooseActivity.class);
							
							startActivity(intent);
							DataLogic.getInstance().sendMessage(
									DataLogic.WHAT_UPDATE_ADDCONTACTLIST_ADD, null);
						}
					}
				});
			} else {
				adapter.setShowAddTag(false);
				memberGrid.setClickable(false);
			}
			break;
        // Restart mode shows a read-only grid. The restart button appears unless CORA is "1".
        case _REMEETINGPATTERN:
        	adapter.setShowAddTag(false);
        	restartMeetingBtn = (Button) findViewById(R.id.meeting_btn_restart_meeting);
    		restartMeetingBtn.setOnClickListener(this);
    		if (getIntent().getStringExtra(EXTRA_MEETING_CORA).equals("1")) {
    			restartMeetingBtn.setVisibility(View.GONE);
            } else {
            	restartMeetingBtn.setVisibility(View.VISIBLE);
            }
    		memberNumTv.setVisibility(View.INVISIBLE);
			startLL.setVisibility(View.GONE);
			ingLL.setVisibility(View.GONE);
			restartLL.setVisibility(View.VISIBLE);
			meetingEditCancelBtn.setVisibility(View.GONE);
			restartBackBtn.setVisibility(View.VISIBLE);
			memberGrid.setClickable(false);
			memberGrid.setOnItemClickListener(null);
			memberGrid.setOnItemLongClickListener(null);
        	break;
        default:
            break;
        }
	}

	// 设置会议主题
	private void setTitle(String mtitle) {
		// Empty titles are ignored. The placeholder "普通会话" changes the shown title but not
		// meetingName, so it is never sent as a chosen topic.
		if (!TextUtils.isEmpty(mtitle)) {
			titleTv.setText(mtitle);
			if (!mtitle.equals("普通会话")) {
				meetingName = mtitle;
			}
		}
	}

	/* 联系人弹出框设置 */
	private void openPopAddFri() {
		// 列表里的联系人
		ContactListAdapter contactNewChatlistadapter = new ContactListAdapter(
				this);
		contactNewChatlistadapter.setShowHeader(false);
		ArrayList<ContactEntity> allList = new ArrayList<ContactEntity>(2);
		allList.addAll(DataLogic.getInstance().getContactList());
		// Uses ContactEntity's equals to drop contacts already in the meeting from the choices.
		allList.removeAll(memberList); // 删去会议联系人
		contactNewChatlistadapter.setData(allList);
		View addFriView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_frs_addfriend, null);
		WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final PopupWindow addFriWindow = new PopupWindow(addFriView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		addFriWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.activity_title_bg));
		addFriWindow.setFocusable(true);
		addFriWindow.setOutsideTouchable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_frs_meeting_edit, null);
		addFriWindow.showAsDropDown(view, 0, 0);

		addFriendLV = (ListView) addFriView.findViewById(R.id.list_addfriend);
		addFriendLV.setAdapter(contactNewChatlistadapter);
		addFriendLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View setView,
					int position, long id) {
				// Removes the last entry, which is the add tile when present, appends the picked
				// contact and recounts the members.
				memberList.remove(memberList.size() - 1);
				ContactEntity con = (ContactEntity) addFriendLV.getItemAtPosition(position);
				memberList.add(con);
				adapter.notifyDataSetChanged();
				addFriWindow.dismiss();
				int memberNum = memberList.size();
				if (memberList.get(memberList.size() - 1).getName() == "NEWONE")
					memberNum--;
				memberNumTv.setText("会话成员（" + memberNum + "/6)");
			}
		});
	}

	/**
	 * Invites one contact added mid-meeting. The invitation carries the conference id as content
	 * and id, the onCreate start time, and the phones of DataLogic's whole add-contact list, sent
	 * through sendChat2. Every failure only shows a toast.
	 */
	private void sendMeetingChatMessage(ContactEntity contact) {
		FrsMeetingContent meeting = new FrsMeetingContent();
		// 会议建立
		if (!TextUtils.isEmpty(meetingName)) {
			meeting.setMeetingName(meetingName); // 设置会议主题
		} else {
			meeting.setMeetingName("普通会话"); // 建立普通会话
			this.setTitle("普通会话"); // 设置主题普通会话
		}

		meeting.setContent(MeetingManager.getMeetingManager().getConfId());
		meeting.setMeetingId(MeetingManager.getMeetingManager().getConfId());
		meeting.setMeetingStartTime(String.valueOf(callStartTime));
		StringBuilder ids = new StringBuilder();
		// The phones are joined as "a,b," and the trailing comma is then dropped to give "a,b". An
		// empty list would make deleteCharAt throw; onResume calls this only while looping over
		// that same list, so the list is not empty.
		for (int i = 0; i < DataLogic.getAddContactList().size(); i++) {
			ids.append(DataLogic.getAddContactList().get(i).getPhone() + ",");
		}
		ids.deleteCharAt(ids.length() - 1);
		meeting.setPhoneList(ids.toString()); // 会议电话成员列表
		// Kept so that callEnd logs the latest member list.
		phoneListCurrent = ids.toString();

		String user = contact.getXmppUrl();
		if (TextUtils.isEmpty(user)) {
			Toast.makeText(FrsMeetingActivity.this,
					R.string.send_message_fail_xmppurl, 3000).show();
		} else {
			String content = getSmsContent(meeting);
			try {
				String packetId = XmppManager.getXmppManager().sendChat2(user,
						content);
				if (TextUtils.isEmpty(packetId)) {
					Toast.makeText(FrsMeetingActivity.this, "消息发送失败，请重新发送",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(FrsMeetingActivity.this,
						R.string.send_message_fail_IM, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends the invitation to every member except the add tile. Nothing is sent when the network
	 * is unavailable.
	 */
	private void sendChatMessage(FrsMeetingContent message) {
		if (!(new Network().isNetworkAvailable(this))) {
			Toast.makeText(FrsMeetingActivity.this,
					R.string.network_fail_retry_later, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		for (int i = 0; i < memberList.size(); i++) {
			ContactEntity contact = memberList.get(i);
			// The add tile is no member to invite.
			if (TextUtils.equals(contact.getName(), "NEWONE")) {
				continue;
			}
			String user = contact.getXmppUrl();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(FrsMeetingActivity.this,
						R.string.send_message_fail_xmppurl, 3000).show();
				// A member without an XMPP address is skipped; sending stops at an empty packet
				// id, and an exception only shows a toast.
				continue;
			}

			// getSmsContent sets the sender fields on the same object each time, so each recipient
			// gets the same XML.
			String content = getSmsContent(message);
			try {
				String packetId = XmppManager.getXmppManager().sendChat2(user,
						content);
				if (TextUtils.isEmpty(packetId)) {
					Toast.makeText(FrsMeetingActivity.this, "消息发送失败，请重新发送",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				Toast.makeText(FrsMeetingActivity.this,
						R.string.send_message_fail_IM, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Fills the sender name, the local user's number and the message type into the given content
	 * object, then serializes it with toCvttXml.
	 */
	public static String getSmsContent(FrsMeetingContent message) {
		message.setFromName("发送者");
		message.setFromUid(PreferencesConfig.getUserNumber());
		message.setType("MSG_NORMAL");
		return message.toCvttXml();
	}

	/**
	 * 获取通话时间
	 */
	private String getCallTime() {
		// Splits the seconds into hours, minutes and seconds: 3725 gives 01:02:05. Hours are not
		// wrapped, so 90000 gives 25:00:00.
		int hour = callTime / 3600;
		int minute = (callTime % 3600) / 60;
		int second = callTime % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * 刷新通话时间显示
	 */
	private void refreshCallTime() {
		// Each MSG_UPDATE tick adds exactly one second, whatever the actual delay was.
		callTime++;
		callStatusTV.setText(getCallTime());
	}

	/**
	 * 通话开始，启动计时器
	 */
	private void callStart() {
		callStatusTV.setText("00:00:00");
		// The first tick comes one second after the start, so the display moves from 00:00:00 to
		// 00:00:01.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * 通话结束，释放资源
	 */
	private void callEnd() {
		// Stopping the task first freezes callTime, so the logged duration matches the final
		// display.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		callStatusTV.setText("通话结束");
		String s = "语音通话 通话时长:" + getCallTime();

		// The id, date and time all take the same callStartTime millis.
		FrsChatEntity frscallLog = new FrsChatEntity(callStartTime);
		frscallLog.setId(String.valueOf(callStartTime));
		frscallLog.setPhone(getCallPhone(callNumber));
		frscallLog.setType(Integer.toString(recordType));
		frscallLog.setDate(String.valueOf(callStartTime));
		frscallLog.setTime(String.valueOf(callStartTime));
		frscallLog.setTimelongs(callTime);

		frscallLog.setContent("会议记录");
		// meetingId comes from the join report and stays null if this screen never joined.
		frscallLog.setMeetingId(meetingId);
		if (!TextUtils.isEmpty(meetingName)) {
			frscallLog.setMeetingName(meetingName);
		} else {
			frscallLog.setMeetingName("普通会话");
		}

		// The meeting password field is filled with the meeting id as well.
		frscallLog.setMeetingPwd(meetingId);
		// Falls back to the add-contact list when no invitation was sent. The size check keeps
		// deleteCharAt from running on an empty builder.
		if (phoneListCurrent != null) {
			frscallLog.setPhoneList(phoneListCurrent);
		} else if (DataLogic.getAddContactList().size() > 0) {
			// 转换成ID,与分割保存
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < DataLogic.getAddContactList().size(); i++) {
				ids.append(DataLogic.getAddContactList().get(i).getPhone()
						+ ",");
			}
			ids.deleteCharAt(ids.length() - 1);
			phoneListCurrent = ids.toString();
			frscallLog.setPhoneList(phoneListCurrent); // 会议电话成员列表
		}

		if (PreferencesConfig.LOG_ENABLE) {
			Log.v("callduration", Integer.toString(callTime));
			Log.v("calldate", String.valueOf(callStartTime));
			Log.v("callType", Integer.toString(recordType));
		}
		putCallLogToDB(frscallLog);

		// Restores the STREAM_MUSIC level read in onCreate.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_PLAY_SOUND);
		FrsMeetingActivity.this.finish();
	}

	/**
	 * 通话结束，释放资源
	 */
	private void onCallEnd() {
		// Single end path used by MSG_CALLEND and by the quit and close-success reports.
		callEnd();
	}

	// /关闭会议
	private void closeMeeting() {
		// Attendees who joined ("2") leave with MeetingLeave(true). A creator with a live
		// conference id closes it for everyone. With no conference id left, for example after a
		// timeout or network error cleared it, the screen just closes. Outcomes arrive as reports
		// in handleDataEvent or through the 40 s timeout.
		if (getIntent().getStringExtra(EXTRA_KEY).equals("2")) {
			MeetingManager.getMeetingManager().MeetingLeave(true);
			showProgressDialog("正在退出会议请稍后...");
		} else if (!TextUtils.isEmpty(MeetingManager.getMeetingManager().getConfId())) {
			MeetingManager.getMeetingManager().MeetingClose();
			showProgressDialog("正在结束会议请稍后...");
		} else {
			Toast.makeText(FrsMeetingActivity.this,  "会议已经被强制结束", Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	private static String getCallPhone(String phoneNo) {
		// Returns the number unchanged.
		return phoneNo;
	}

	/**
	 * 将通话记录存入数据库
	 */
	private static void putCallLogToDB(FrsChatEntity callLog) {
		// Stores the entry, then passes the same entity to DataLogic under
		// WHAT_UI_ADD_CALL_LOG_ADAPTER.
		DbHelper.getInstance().putMessage(callLog);
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER, callLog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会议插入时，进行邀请处理
		if (this.myPattern == _MEETINGPATTERN
				&& memberList.size() > 0
				&& (memberList.size() - 1 != DataLogic.getAddContactList()
						.size())) {
			// Runs in meeting mode when the member count minus the tile differs from the add
			// list's size, for example 3 contacts plus the tile against 4 picked. Each picked
			// contact whose user matches no current member gets an invitation, then memberList is
			// replaced with the new list.
			for (ContactEntity con1 : DataLogic.getAddContactList()) { // 新列表
				boolean bExist = false;
				for (ContactEntity con : memberList) { // 旧列表
					if (con1.getUser().equals(con.getUser())) {
						bExist = true;
						break;
					}
				}
				if (!bExist) {
					sendMeetingChatMessage(con1); // 发送邀请
					Log.i(TAG, con1.getUser() + "lllllllllllllllllllllllll");
				}
			}
			// Removing the list from itself empties it before the refill.
			memberList.removeAll(memberList);// 清空
			memberList.addAll(DataLogic.getAddContactList());// 更新列表

			if (!getIntent().getStringExtra(EXTRA_KEY).equals("2")) {
				adapter.setShowAddTag(true);
			} else {
				adapter.setShowAddTag(false);
			}
			// Setting the adapter again redraws the grid with the replaced list.
			memberGrid.setAdapter(adapter); // 给GridView装配数据

			// 显示成员数量
			int memberNum = memberList.size();
			if (memberNum != 0) {
				if (memberList.get(memberList.size() - 1).getName() == "NEWONE")
					memberNum--;
				memberNumTv.setText("会话成员（" + memberNum + "/6)");
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops any scheduled task. The tasks are cancelled and set to null
		// too, so a late run posts nothing.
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
	public void handleDataEvent(Object sender, int reportID, Object data) {
		// Only reports from the DataLogic singleton are handled. They arrive because
		// registerListener added this activity to DataLogic's listeners.
		if (sender == DataLogic.getInstance()) {
			switch (reportID) {
			case DataLogic.WHAT_PRESENCE_CHANGED: // 在线状态变化
				if (data == null) {
					break;
				}
				Presence presence = (Presence) data;
				String phone = presence.getFrom();
				if (TextUtils.isEmpty(phone)) {
					break;
				}
				// A member with a user is matched only by whether the sender address contains that
				// user; its phone is tried only when the user is empty. The first match is updated
				// and the loop stops, and the mood is set only when the contact is available.
				for (ContactEntity cont : memberList) {
					if (cont == null) {
						continue;
					}
					if (!TextUtils.isEmpty(cont.getUser())) {
						if (phone.indexOf(cont.getUser()) < 0) {
							continue;
						} else {
							cont.setOnline(presence.isAvailable());
							if (presence.isAvailable()) {
								cont.setNetMood(presence.getStatus());
							}
							break;
						}
					}
					if (TextUtils.isEmpty(cont.getPhone())) {
						continue;
					}
					if (phone.indexOf(cont.getPhone()) < 0) {
						continue;
					} else {
						cont.setOnline(presence.isAvailable());
						if (presence.isAvailable()) {
							cont.setNetMood(presence.getStatus());
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case DataLogic.WHAT_MEETING_CREATE_SUCCESS: // 会议创建成功
				// After creation the local user joins. The flag makes the following join report
				// switch views and send invitations.
				MeetingManager.getMeetingManager()
						.MeetingAdd(PreferencesConfig.getUserNumber());
				MeetingManager.getMeetingManager().setCreateOrAdd(true);
				break;
			
			// Dismissing the dialog makes the pending 40 s timeout do nothing, so the screen stays
			// open for a retry.
			case DataLogic.WHAT_MEETING_CREATE_ERROR: // 会议错误
				Toast.makeText(FrsMeetingActivity.this, (String) data,
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;

			case DataLogic.WHAT_MEETING_ADD_ME: // 会议加入处理
				// Kept for the call log, since callEnd reads this field.
				meetingId = MeetingManager.getMeetingManager().getConfId();
				// Only when the manager's create-or-add flag is set, as this screen does on create
				// success, does a join switch views and invite the members. Otherwise the join is
				// only logged.
				if (MeetingManager.getMeetingManager().getCreateOrAdd()) {
					setView(_MEETINGPATTERN);
					FrsMeetingContent meeting = new FrsMeetingContent();
					if (!TextUtils.isEmpty(meetingName)) {
						meeting.setMeetingName(meetingName);
					} else {
						meeting.setMeetingName("普通会话");
						this.setTitle("普通会话");
					}
					meeting.setContent(MeetingManager.getMeetingManager()
							.getConfId());// 设置会议信息记录的内容
					meeting.setMeetingId(MeetingManager.getMeetingManager()
							.getConfId());
					meeting.setMeetingStartTime(String.valueOf(callStartTime));
					StringBuilder ids1 = new StringBuilder();
					// This invitation's phone list comes from memberList without the add tile.
					// Invitations sent mid-meeting use DataLogic's list instead.
					for (int i = 0; i < memberList.size(); i++) {
						if (!TextUtils.equals(memberList.get(i).getName(), "NEWONE")) {
							ids1.append(memberList.get(i).getPhone() + ",");
						}
					}
					// Same trailing-comma removal as above, over memberList without the add tile.
					ids1.deleteCharAt(ids1.length() - 1);
					meeting.setPhoneList(ids1.toString()); // 会议电话成员列表
					phoneListCurrent = ids1.toString();

					sendChatMessage(meeting); // 向成员发送会议邀请
					// Dismissing the dialog here stops the 40 s timeout from closing the screen.
					dismissProgressDialog();
				}

				showUserInfo("本机用户加入会议");
				break;

			case DataLogic.WHAT_MEETING_ADD_THEM: // 成员加入会议
				// The node id stored here is what the leave report matches to find who left.
				MeetintReturnEntity returnEntity = (MeetintReturnEntity) data;
				for (ContactEntity con : memberList) {
					if (returnEntity.getUserPhone().equals(con.getPhone())) {
						con.setUserNodeID(returnEntity.getUserNodeID());
						if (!TextUtils.isEmpty(con.getName())) {
							showUserInfo(con.getName() + "已加入会议");
						} else {
							showUserInfo(con.getPhone() + "已加入会议");
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case DataLogic.WHAT_MEETING_ADD_ERROR:
				Toast.makeText(FrsMeetingActivity.this, (String) data,
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;
			case DataLogic.WHAT_MEETING_MIC: // 话筒状态
				// Acts only on a closed-mic report while bAddMeeting is set. muteOn becomes false,
				// setMute flips it to true, and MicOpen(true) is sent.
				boolean micOpen = (Boolean) data;
				if (!micOpen && this.bAddMeeting) {
					muteOn = micOpen;
					setMute();
					MeetingManager.getMeetingManager().MicOpen(muteOn);
				}
				break;
			// Both reports notify DataLogic, dismiss the dialog, show the message, then write the
			// call log and finish through onCallEnd.
			case DataLogic.WHAT_MEETING_QUIT:
			case DataLogic.WHAT_MEETING_CLOSE_SUCCESS: // 退出或结束会议
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_UPDATE_ADDCONTACTLIST, null);
				dismissProgressDialog();
				Toast.makeText(FrsMeetingActivity.this, (String) data,
						Toast.LENGTH_SHORT).show();
				onCallEnd();
				break;
			case DataLogic.WHAT_MEETING_LEAVE_THME: // 成员离开会议
				for (ContactEntity con : memberList) {
					// data is compared with the node ids stored on join; a match is cleared so the
					// member no longer counts as present.
					if (data.equals(con.getUserNodeID())) {
						con.setUserNodeID(null);
						if (!TextUtils.isEmpty(con.getName())) {
							showUserInfo(con.getName() + "已离开会议");
						} else {
							showUserInfo(con.getPhone() + "已离开会议");
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			// A failed close finishes the screen without writing a call log.
			case DataLogic.WHAT_MEETING_CLOSE_ERROR:
				dismissProgressDialog();
				Toast.makeText(FrsMeetingActivity.this, (String) data,
						Toast.LENGTH_SHORT).show();
				this.finish();
				break;
			case DataLogic.WHAT_MEETING_NETWORK_ERROR:
				if (data != null) {
					// Only in meeting mode, and only with a message: the conference id is cleared
					// and the screen closes without a call log. The toast uses the application
					// context because the activity is finishing.
					if (myPattern == _MEETINGPATTERN) {
						MeetingManager.getMeetingManager().setConfId(null);
						this.finish();
						Toast.makeText(SsoundApplication.getApplication(),
								(String) data, Toast.LENGTH_SHORT).show();

					}
				}
				break;
			default:
				break;
			}
		}
	}

	/* 显示用户加入状态信息 */
	private void showUserInfo(String info) {
		String time = String.valueOf(System.currentTimeMillis());
		String time1 = PublicUtil.formatterDate(Long.valueOf(time)) + " "
				+ PublicUtil.formatterTime(Long.valueOf(time));
		// meetingInfo is looked up only in meeting mode, so messages sent before that are dropped.
		if (meetingInfo != null) {
			meetingInfo.append(time1 + " " + info + "\n");
		}
	}

	private void showProgressDialog(String message) {
		mProgressDialog = CustomDialog.createLoadingDialog(this, 0, message,
				0, null, false);
		mProgressDialog.setCancelable(false);
		// If the dialog is still showing after 40 s, it is dismissed and the screen closes. In
		// meeting mode the conference id is cleared as well. Dismissing the dialog earlier makes
		// this a no-op.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (myPattern == _MEETINGPATTERN) { // 获取服务器连接超时，则退出会议界面
						FrsMeetingActivity.this.finish();
						Toast.makeText(SsoundApplication.getApplication(),
								"服务器连接超时,系统已为您自动退出会议...", Toast.LENGTH_SHORT)
								.show();
						MeetingManager.getMeetingManager().setConfId(null);
					} else {
						FrsMeetingActivity.this.finish();
						Toast.makeText(SsoundApplication.getApplication(),
								"服务器连接超时请重试...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 40 * 1000);
	}

	private void setSpeaker() {
		// Each press flips the route between speakerphone and earpiece and updates the icon to
		// match.
		speakerOn = !speakerOn;
		audioManager.setSpeakerphoneOn(speakerOn);

		if (speakerOn) {
			speakerBtn.setImageResource(R.drawable.icon_mute_open);
		} else {
			speakerBtn.setImageResource(R.drawable.icon_mute);
		}
	}

	private void setMute() {
		// Changes only the flag and the icon; callers send MicOpen themselves.
		muteOn = !muteOn;

		if (muteOn) {
			soundBtn.setImageResource(R.drawable.icon_sound_open);
		} else {
			soundBtn.setImageResource(R.drawable.icon_sound);
		}
	}

	private void dismissProgressDialog() {
		// Does nothing when no dialog is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	private void showCloseMeetingDialog() {
		// Confirmation before leaving; only the positive button calls closeMeeting.
		new AlertDialog.Builder(FrsMeetingActivity.this)
				.setMessage("您确定退出会议？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								closeMeeting();
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats fall through to the default handling. In meeting mode, back asks for
		// confirmation. Other modes finish directly, without the WHAT_UPDATE_ADDCONTACTLIST
		// message that the cancel and back buttons send.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (myPattern == _MEETINGPATTERN) {
				showCloseMeetingDialog();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Together with unregisterListener, this controls when handleDataEvent receives DataLogic
	 * reports.
	 */
	@Override
	public void registerListener() {
		// 注册到监听者链表.
		DataLogic.getInstance().addListener(this);
	}

	@Override
	public void unregisterListener() {
		DataLogic.getInstance().removeListener(this);
	}

	/**
	 * STREAM_MUSIC level read in onCreate and written back in callEnd.
	 */
	int volume = 0;

	/**
	 * First step of the picker chain: it stores the date, then moves on to the start-time picker.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			datePick.dismiss();
			timePick.show();
		}
	};

	/**
	 * Second step: it stores the start time, then moves on to the duration picker.
	 */
	TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);

			timePick.dismiss();
			timeDurationPick.show();
		}
	};
	
	TimePickerDialog.OnTimeSetListener durationListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// A duration of 0:00 shows a toast instead of the explicit dismiss; any other value
			// dismisses the picker.
			if (hour == 0 && minute == 0) {
				Toast.makeText(FrsMeetingActivity.this, "会议时长不能为0",
						Toast.LENGTH_SHORT).show();
			} else {
				timeDurationPick.dismiss();
			}

		}
	};
}
