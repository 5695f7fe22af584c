/*
 * Wraps a conference SDK behind one shared instance that creates, joins, leaves and ends a
 * meeting, and reports each outcome to the rest of the app as DataLogic messages.
 * initMeentingManager has to run first, because it fetches the ConferenceService and builds the
 * CurrentMtgInfo that the other methods use. MeetingCreate stores the conf_id that MeetingAdd then
 * joins. The SDK answers through ifConfCallBack: mtgJoinResult sets joinTag, and addToUserList
 * fills currentMtgInfo and starts the per-second call timer. MeetingLeave, MicOpen and
 * MeetingClose act only when joinTag is "0" and joinConf returned 1, and leaving or closing stops
 * the timer that feeds registered CallTimeListeners.
 */
package com.garlero.meeting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.entity.MeetintReturnEntity;
import com.garlero.ssound.observer.DataLogic;
import com.huawei.AudioDeviceAndroidService;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.entry.CommonService;
import com.ixvetia.vmall.sdk.android.huawei.conference.ConferenceService;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.CurrentMtgInfo;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.IfConfCallBack;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.MtgUserInfo;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.McCreate;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.MtgOpenMicMsg;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingManager
{
    private static final String TAG = "MeetingManager";
	private static MeetingManager meetingManager = null;
	private ConferenceService confService;
	private String showinfo;
	private CommonService cs;
	private CurrentMtgInfo currentMtgInfo;
	private MtgOpenMicMsg mtgOpenMicMsg;
	private String xmlStr;
	private Message msg;
	private McCreate mcCreate;
	/**
	 * Holds the last code from mtgJoinResult. It starts as "1", and MeetingLeave sets it back to
	 * "1"; only "0" counts as joined, so the join checks fail until the SDK reports a join.
	 */
	private String joinTag = "1";
	private SimpleDateFormat formatter;
	private String sysTime; 
	private Date curDate;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private String confId;
	private String meetingName;
	private String userName;
	private String userId;
	/**
	 * Seconds counted by the timer task since the local user entered the meeting. The task
	 * increments it on the Timer thread, and startCallTime resets it.
	 */
	private int callTime;
	private long callStartTime;
	/**
	 * Result of joinConf, where 1 means the join request was accepted. MeetingLeave resets it to
	 * 0.
	 */
	private int initTag;
	private boolean bCreateOrAdd = true;
	/**
	 * A copy-on-write list, so listeners can register or unregister while the timer thread loops
	 * over it without disturbing that loop.
	 */
	private CopyOnWriteArrayList<CallTimeListener> timeListeners = new CopyOnWriteArrayList<MeetingManager.CallTimeListener>();
	/**
	 * Set from outside through setOnMeeting, and set back to false when stopCallTime cancels a
	 * running timer.
	 */
	private boolean bMeeting = false;
	
	/**
	 * Creates the single instance on first use. The method is synchronized so that two threads
	 * calling at once cannot each build one.
	 */
	public static synchronized MeetingManager getMeetingManager()
	{
		if(meetingManager == null)
			meetingManager = new MeetingManager();
		return meetingManager;
	}
	
	public void initMeentingManager()
	{
		confService = ConferenceService.getConferenceServiceInstance();
		Intent i = new Intent(SsoundApplication.getApplication(),AudioDeviceAndroidService.class);
		ComponentName sname=SsoundApplication.getApplication().startService(i);
		// startService returns null when the audio device service cannot be found. That case is
		// only logged, and initialisation carries on either way.
		if(sname==null)
			Log.i(TAG, "HME audio service started failed.");
		else
			Log.i(TAG, "HME audio service started success.");
		
    	currentMtgInfo=new CurrentMtgInfo();
    	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        curDate =  new Date(System.currentTimeMillis());//获取当前时间       
        sysTime = formatter.format(curDate); 
    	
 		cs = CommonService.getInstance();
		String appId = "YOUR_APP_ID";
		String appKey = "YOUR_APP_KEY";   
 		// Registration with the SDK is asynchronous, and its outcome reaches the app only as a
 		// DataLogic error or completion message.
 		cs.init(SsoundApplication.getApplication(), appId, appKey, new ServiceCallback() {
 			@Override
 			public void onError(String error) {			
 				Log.i(TAG, error);
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ATT_ONERROR, error);
 			}
 			@Override
 			public void onComplete(String result) {			
 				Log.i(TAG, result);
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ATT_ONCOMPLETE, result);
 			}
 		});
	}
	
	/**
	 * 
	 * 设置会议id
	 * @param confid 会议id
	 */
	public void setConfId(String confid)
	{
		this.confId = confid;
	}
	
	public String getConfId()
	{
		return this.confId;	
	}

	/**
	 * 
	 * 会议名称
	 * @param name 会议名称
	 */
	public void setMeetingName(String name)
	{
		this.meetingName = name;
	}
	
	public String getMeetingName()
	{
		return this.meetingName;
	}
	
	public void setCreateOrAdd(boolean b)
	{
		bCreateOrAdd = b;
	}
	public boolean getCreateOrAdd()
	{
		return bCreateOrAdd;
	}
	
	/**
	 * 创建会议
	 */
	public void MeetingCreate()
	{
		mcCreate = new McCreate();
		mcCreate.setConfName(meetingName);
		mcCreate.setConfKey("");
		// Each conference gets its own host key, so knowing one gives no host rights in another.
		mcCreate.setHostKey(String.valueOf(100000 + new SecureRandom().nextInt(900000)));
		mcCreate.setDuration("120");
		mcCreate.setMaxUserNum("6");
		
		// The reply arrives later through this callback, so confId is not yet set when
		// MeetingCreate returns. MeetingAdd only finds the new id after
		// WHAT_MEETING_CREATE_SUCCESS has been sent.
		confService.creatConf(mcCreate, new ServiceCallback() {			
			
			@Override
			public void onError(String message) {
				// Also reached from onComplete below when the reply is not a valid meeting, so a
				// refused creation also stops any running call timer.
				stopCallTime();
				Log.i(TAG, "creatConf onError 返回结果： "+message);
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_CREATE_ERROR, message);
			}
			
			@Override
			public void onComplete(String result) { 
				JSONObject json = null;
				try {
					// Text that cannot be parsed leaves json null, and the check below sends that
					// case to onError with the raw result as its message.
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A refusal also comes with HTTP 200: only ret "0" with a conf_id is a meeting.
				if (json == null || !"0".equals(json.optString("ret"))
						|| TextUtils.isEmpty(json.optString("conf_id"))) {
					onError("创建会议失败: " + (json == null ? result : json.optString("desc", result)));
					return;
				}
				// A reply such as {"ret":"0","conf_id":"123"} sets confId to "123". isOnMeeting
				// then counts that as being in a meeting, even before anyone joins.
				confId = json.optString("conf_id");			
				Log.i(TAG, "creatConf complete 返回结果： "+result);
				Log.i(TAG, "creatConf complete 会议id： "+confId);
				
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_CREATE_SUCCESS, result);
			}
		});
	}
	
	/**
	 * 加入会议
	 */
	public void MeetingAdd(String phone)
	{
		
		// currentMtgInfo gets a conference id only when addToUserList reports the local user, so
		// this check blocks a second join while that membership lasts.
		if(currentMtgInfo.getConfID() != null)
		{
			String str = "本机用户已经在会议中,会议号为："+currentMtgInfo.getConfID()+",用户名为："+currentMtgInfo.getUsername();
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_INIT, str);
		}
		else
		{

            try { 	
        		
				userName =  phone;
				// Math.random()*8999+1000 rounded lies in 1000..9999, so randomDigits is always four
				// digits. For example 0.5 gives 5499.5, which rounds to 5500.
				long random = Math.round(Math.random()*8999+1000);			
				String randomDigits = String.valueOf(random);
                // The id is "52", then the four digits, then the current epoch milliseconds; for
                // example, digits 5500 give "525500" followed by the time.
                userId = "52" + randomDigits + System.currentTimeMillis();
                
                Log.e(TAG, "=======<><><>"+this.userId+"  "+randomDigits+"  "+System.currentTimeMillis());

                // joinConf only starts the join. The final outcome comes later through
                // mtgJoinResult and addToUserList on ifConfCallBack.
                initTag=confService.joinConf(confId, userName, userId, ifConfCallBack);
                if(1 == initTag)
                {
                	String str = "会议初始化 success";
                	DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_INIT, str);
                }
                else
                {
                	String str = "会议初始化 failed";
                	DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_INIT, str);
                }
				
				
			} catch (IllegalArgumentException e) {
				// Exceptions from joinConf are only printed, so no WHAT_MEETING_INIT message is
				// sent in that case.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
		}
		

	}
	
	/**
	 * 离开会议
	 */
	public void MeetingLeave(boolean bLeave)
	{
		try {
			// Both flags must show a join: joinTag comes from mtgJoinResult and initTag from
			// joinConf.
			if (joinTag.equals("0") && initTag==1) {
				
				int intFinish=confService.leaveConf();
				joinTag = "1";
				initTag=0;
				Log.i("test", "mcFinish:" + intFinish);
				// The join flags are reset whatever leaveConf returns, so the local meeting state
				// and the call timer go with them; only a result of 1 is reported as 230.
				currentMtgInfo.setConfID(null);
				confId="";
				stopCallTime();
				if (intFinish == 1) {
					Log.e(TAG, currentMtgInfo.getUsername()+"本机用户cz"+"离开会议");
					String str = currentMtgInfo.getUsername()+"本机用户"+"离开会议";
					// bLeave is false when the SDK itself ended the meeting, and those callers
					// send their own message instead.
					if(bLeave)
						DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_QUIT, str);
				}
			} else {
				String str = "你还没有加入会议";
				if(bLeave)
					DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_QUIT, str);
			}
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 话筒绑定
	 */
	public void MicOpen(boolean bool) {
		try {
			if (joinTag.equals("0") && initTag==1) {
				// The requested state is stored before micSwitch is called. handelMicStatusMsg
				// later overwrites it with what the conference reports.
				currentMtgInfo.setMicStatus(bool);
				String userNodeId = currentMtgInfo.getNodeID();
				confService.micSwitch(userNodeId, currentMtgInfo.getMicStatus());

			} else {
				msg = new Message();
				msg.what = 8;
				msg.obj = "你还没有加入会议";
				handler.sendMessage(msg);
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 结束会议
	 */
	public void MeetingClose()
	{
		// The timer is stopped before the join check, so it stops even when no end request is
		// sent.
		stopCallTime();
			if (joinTag.equals("0") && initTag == 1) {
				Log.e(TAG,"Not an Error ========>终止会议");
				confService.endConf(currentMtgInfo.getConfID(),new ServiceCallback() {
					
					@Override
					public void onError(String message) {	
		
						// On error only the CurrentMtgInfo id is cleared. confId keeps its value,
						// so isOnMeeting still returns true afterwards.
						currentMtgInfo.setConfID(null);
						
						Log.i(TAG, "endConf onError 返回结果： "+message);
						
						DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_CLOSE_ERROR, message);
						
						msg = new Message();
						msg.what = 9;
						msg.obj = "结束会议"+message;
						handler.sendMessage(msg);
					}
					
					@Override
					public void onComplete(String result) {
						Log.i(TAG, "endConf complete 返回结果： "+result);
						Log.e(TAG,"Not an Error:结束前的ID:"+currentMtgInfo.getConfID());
						// On success both ids are cleared, so isOnMeeting returns false and
						// MeetingAdd no longer sees the local user as in a meeting.
						currentMtgInfo.setConfID(null);
						confId = "";
						msg = new Message();
						msg.what = 9;
						msg.obj = "结束会议"+result;
						handler.sendMessage(msg);                                
					}
				});
			} else {
				Log.e(TAG,"Not an Error ========>没加会议");
				msg = new Message();
				msg.what = 9;
				msg.obj = "你还没有加入会议";
				handler.sendMessage(msg);          
			}
	}
	
	public boolean isOnMeeting()
	{
		/**
		 * 如果会议id存在就认为在线上
		 */
		Log.e(TAG,"Not an Error, 会议ID： "+confId);
	    // null and "" both count as not in a meeting. confId is set by MeetingCreate or setConfId,
	    // and emptied by MeetingLeave and by a completed MeetingClose.
	    return !TextUtils.isEmpty(confId);		
	}
	
	/**
	 * 会议逻辑回调
	 */
	private IfConfCallBack ifConfCallBack = new IfConfCallBack(){
		
		@Override
		public void addToUserList(MtgUserInfo userInfo) {
			// An isLocalUser of "1" marks the user on this device. That branch records the
			// conference, node id and name that the leave, mic and removal paths compare against,
			// and it starts the call timer.
			if(userInfo.isLocalUser.equals("1"))
			{
				currentMtgInfo.setConfID(confId);
				currentMtgInfo.setNodeID(userInfo.userNodeID);
				currentMtgInfo.setUsername(userInfo.userName);
				userInfo.memberTag = 1;
				Log.i(TAG, "addToUserList->join success");
				String str = userInfo.userName+"本机用户"+"加入会议";
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ADD_ME, str);
				
				startCallTime();
			}
			else
			{
	    		MeetintReturnEntity mre = new MeetintReturnEntity();
	    		mre.setUserPhone(userInfo.userName);
	    		mre.setUserNodeID(userInfo.userNodeID);
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ADD_THEM, mre);
			}
		}

		@Override
		public void removeFromUserList(String userNodeID) {
			// Comparing against the node id saved in addToUserList tells the local user apart from
			// the others.
			if(userNodeID.equals(currentMtgInfo.getNodeID()))
			{
				String str = currentMtgInfo.getUsername()+"本机用户"+"离开会议";
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_LEAVE_ME, str);
			}
			else
			{
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_LEAVE_THME, userNodeID);
			}
		}

		@Override
		public void ntgNetBroken() {
			// MeetingLeave(false) sends no message 230. The conference id is cleared here as well,
			// because MeetingLeave clears it only when the meeting had been joined.
			MeetingLeave(false);
			currentMtgInfo.setConfID(null);
			DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_NETWORK_ERROR, "由于网络断开,会议自动结束...");
		}	
		@Override
		public void mtgJoinResult(String returnCode) {
			// The code is stored unchanged, so any value other than "0" keeps MeetingLeave,
			// MicOpen and MeetingClose from acting.
			joinTag = returnCode;
			if(!returnCode.equals("0"))
			{
				String str = "入会失败";
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_ADD_ERROR, str);
			}
		}
		@Override
		public void handelMicStatusMsg(MtgOpenMicMsg openMicMsg) {
			if(openMicMsg.getUserNodeID().equals(currentMtgInfo.getNodeID()))
			{
				// A device action of "1" means the microphone is closed, and any other value is
				// taken as open.
				Boolean isMicOpen = !openMicMsg.getDeviceAction().equals("1");
				currentMtgInfo.setMicStatus(isMicOpen);
				Log.i(TAG, "isMicOpen = " + isMicOpen);
				
				DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_MIC, isMicOpen);
			}

		}
		@Override
		public void mtgTerminal() {
			// Follows the same order as ntgNetBroken: leave without a quit message, clear the id,
			// then report with a message of its own.
			MeetingLeave(false);
            currentMtgInfo.setConfID(null);
            DataLogic.getInstance().sendMessage(DataLogic.WHAT_MEETING_CLOSE_SUCCESS, "会议到时或主人结束会议");
            Log.e(TAG, "=====>Not an Error Conference State: "+isOnMeeting());
		}
	};
	
	/**
	 * 会议回调界面
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2: {
			}
				break;
			case 3:
				
				break;
			case 4:
			{

			}

				break;
			case 5:
				

				break;
			case 6:
				break;
			case 7:
				

				break;
			case 8:
				break;
			case 9:
				
				break;

			default:
				break;
			}
			
		}

	};

	/**
	 * Receives the elapsed seconds on each timer tick.
	 */
	public interface CallTimeListener
	{
		void onTimeUpdated(int nSeconds); 
	}
	
	public void registerListener(CallTimeListener ctl)
	{
		timeListeners.add(ctl);
	}
	
	public void unregisterListener(CallTimeListener ctl)
	{
		timeListeners.remove(ctl);
	}
	
	
    public void setOnMeeting(boolean bool)
    {
    	bMeeting = bool;
    }
    
    public boolean getOnMeeting()
    {
    	return bMeeting;
    }
    
    public long getCallStartTime()
    {
    	return callStartTime;
    }
    
    private void startCallTime() 
    {
		callStartTime = System.currentTimeMillis();
    	callTime = 0;
    	// Any earlier timer and task are cancelled first, so a repeated join report never leaves
    	// two tasks counting into callTime.
    	if (mTimer != null)
    		mTimer.cancel();
    	mTimer = new Timer();

    	if (mTimerTask != null) 
    	{
    		mTimerTask.cancel();
    		mTimerTask = null;    		
    	}
    	mTimerTask = new TimerTask() 
    	{
			@Override
			public void run() 
			{
				callTime ++;		
				for(CallTimeListener ctl : timeListeners)
				{
					ctl.onTimeUpdated(callTime);
					Log.d(TAG, "CallTime: " + callTime);
				}
			}
		};
    	// The first tick comes after one second and then every second after that. Listeners get 1,
    	// 2, 3 and so on, on the Timer's own thread rather than the main thread.
    	mTimer.schedule(mTimerTask, 1000, 1000); // 延迟1s运行, 然后隔1s再运行
	}

    public void stopCallTime() 
    {
		// Does nothing when no task is running, so repeated calls have no effect. bMeeting is
		// reset only when a task was actually cancelled.
		if (mTimerTask != null) 
		{
			mTimerTask.cancel();
			mTimerTask = null;		
			mTimer.cancel();
			setOnMeeting(false);
		}
	}

    /** 时间格式化java的例子  */
	public static String callTimeToString(int callTime)
	{		
		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as
		// "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
		int nHour = callTime/3600;
		int nMinute = (callTime%3600)/60;
		int nSecond = (callTime %60);
		return String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
	}
	
    
}
