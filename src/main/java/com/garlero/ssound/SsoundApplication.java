/*
 * Process-wide Android application object that starts the messaging stack when the process starts
 * and tears it down on logout or exit. onCreate stores a static instance, sets up the crash
 * handler, and calls init. init starts XmppService, builds DataLogic, ThreadLogic and DbHelper,
 * queues the loading of local contacts, and starts the meeting SDK. It then either schedules a
 * restart of a recorded session or opens the login screen. Screens share the static activityList
 * (which BaseActivity fills and empties), the static flags and one progress dialog. doExit,
 * onUserLogout and onUserQuit stop services, connections, worker loops and the database in a fixed
 * order, and the exit paths end by killing the process.
 */
package com.garlero.ssound;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlero.common.CrashHandler;
import com.garlero.common.PublicUtil;
import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.activitys.LoginActivity;
import com.garlero.ssound.activitys.StartActivity;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.ssound.service.XmppService;
import com.garlero.xmpp.CheckActiveDaemonManager;
import com.garlero.xmpp.XmppManager;
import com.huawei.AudioDeviceAndroidService;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.MessageListener;

public class SsoundApplication extends Application {
	/**
	 * Returns the instance stored in onCreate, so it is null until Android has created the
	 * Application.
	 */
	public static SsoundApplication getApplication() {
		return mTocApplication;
	}

	/**
	 * Single dialog shared by showProgressDialog and dismissProgressDialog, whichever screen is in
	 * front.
	 */
	private static ProgressDialog mProgressDialog;
	public static boolean isGetXmppFriendOver = false;
	public static boolean isPlaySound = true;
	public static boolean isGetSip = false;
	/**
	 * Set to true only by doExit in this class.
	 */
	public static boolean isExit = false;
	public static boolean isLogined = false;

	/**
	 * 管理所有Activity
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	private SharedPreferences gConfig;
	private ActivityManager activityManager;
	private static int mNewMessageCount = 0;
	private Context ctx;
	private String packageName;
	/**
	 * Flag kept by moveToForeground, moveToBackground and setBackground, and read by
	 * getBackground; the isBackground() method ignores it and asks the system instead.
	 */
	private static boolean isBackground = false;
	private static SsoundApplication mTocApplication;
	CrashHandler crashHandler;
	public MessageListener chatMessageListener;

	@Override
	public void onCreate() {
		super.onCreate();
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TocApplication", "onCreate");
		}
		// Stored before init() runs, so code reached from init can already use getApplication().
		mTocApplication = this;
		ctx = getApplicationContext();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		// The crash handler is set up before init() starts any services or threads.
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		init();
	}

	/**
	 * 初始化程序
	 */
	public void init() {
		PublicUtil.showNotification(null, 5);
		//启动通信服务
		Intent mIntent = new Intent(this, XmppService.class);
		startService(mIntent);

		// The logic objects and the database helper are constructed here, before any getInstance()
		// call on them in this class.
		new DataLogic();
		new ThreadLogic();
		XmppManager.getXmppManager();
		new DbHelper(this);
		// The contact load is queued only after DbHelper has been constructed on the line above.
		DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOAD_LOCAL_CONTACTS);

		// A mode of 0 is Context.MODE_PRIVATE.
		gConfig = getSharedPreferences("TocConfig", 0);

		// Starts the conference SDK (audio service, SDK context, token) once per process.
		MeetingManager.getMeetingManager().initMeentingManager();

		crashHandler.checkUnsendReport();

		if (PreferencesConfig.isLogined()) {
			if (PreferencesConfig.LOG_ENABLE) {
				Log.d("TocApplication", "TocApplication:restart...");
			}
			// When a login is already recorded, WHAT_RESTART is posted to ThreadLogic with a 2000
			// ms delay instead of showing the login screen.
			ThreadLogic.getInstance().sendMessageDeley(ThreadLogic.WHAT_RESTART, 2000L);
		} else {
			try {
				// Blocks the main thread for one second inside onCreate before the login screen is
				// launched.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startLoginActivity();
		}
	}


	/**
	 * 移到前台
	 * 
	 */
	public void moveToForeground(Activity curActivity) {
		isBackground = false;
		// The pending-message flag is cleared before showNotification(curActivity, 0) is called,
		// so returning to the foreground again does not repeat the call.
		if (PublicUtil.HAS_MSG_NOTIFICATION) {
			PublicUtil.HAS_MSG_NOTIFICATION = false;
			PublicUtil.showNotification(curActivity, 0);
		}
	}

	/**
	 * 移到后台
	 * 
	 */
	public void moveToBackground(Activity curActivity) {
		isBackground = true;
		isPlaySound = true;
		Activity aActivity = curActivity;
		// Climbs to the outermost parent, because an activity hosted inside another one is not the
		// task's own screen. moveTaskToBack(true) then sends the whole task back without finishing
		// it.
		while (aActivity.getParent() != null) {
			aActivity = aActivity.getParent();
		}
		aActivity.moveTaskToBack(true);
	}

	public void startLoginActivity() {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TocApplication", "TocApplication:startActivity(LoginActivity)...");
		}
		Intent mIntent = new Intent();
		mIntent.setClass(this, LoginActivity.class);
		// NEW_TASK is required because the intent is started from the Application context rather
		// than from an activity. NO_USER_ACTION stops the screen it covers from receiving
		// onUserLeaveHint.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(mIntent);
	}

	public void onExit() {
		PreferencesConfig.setLogined(false);

		// 关闭service
		Intent mService = new Intent(SsoundApplication.this, XmppService.class);
		stopService(mService);

		finishAllActivity();
		// The process is killed here only when DbHelper.getInstance() returns null. onUserQuit
		// closes the database before calling this method.
		if(DbHelper.getInstance() == null) {
			// 杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 退出程序
	 */
	public void  doExit(boolean saveData) {
		PreferencesConfig.setLogined(false);
		isExit = true;
		PublicUtil
				.clearAllNotification();
		// The contact list must be stored before DbHelper is closed further down.
		if(saveData) {
			DbHelper.getInstance().storageContactList(
					DataLogic.getInstance().getCurrentXmppList(), 0);
		}
		//关闭service
		Intent mService = new Intent(SsoundApplication.this, XmppService.class);
		stopService(mService);
		XmppManager.getXmppManager().disconnect();
		ThreadLogic.getInstance().quitLogic();
		DataLogic.getInstance().quitLogic();
		DbHelper.getInstance().close();
		Intent mFrsaudioService = new Intent(this, AudioDeviceAndroidService.class);
		// stopService returns false when the audio service was not running, so the error log also
		// covers that case.
		boolean stoped = this.stopService(mFrsaudioService);
		if(stoped){
			Log.i("FrsApplication","====HME audio service stoped!");
		}else{
			Log.e("FrsApplication","====HME audio service stop failed!");
		}
		finishAllActivity();
		// 杀死该应用进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onLowMemory() {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TocApplication", "TocApplication:onLowMemory...");
		}
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("TocApplication", "onTerminate");
		}
		super.onTerminate();
	}

	public Context getAppContext() {
		return ctx;
	}

	public SharedPreferences getConfig() {
		return gConfig;
	}

	public int getNewMessageCount() {
		return mNewMessageCount;
	}

	/**
	 * Negative counts are clamped, so setNewMessageCount(-3) stores 0 and setNewMessageCount(4)
	 * stores 4.
	 */
	public void setNewMessageCount(int count) {
		if (count >= 0) {
			mNewMessageCount = count;
		} else {
			mNewMessageCount = 0;
		}
	}

	/**
	 * Asks ActivityManager whether this package's process has IMPORTANCE_FOREGROUND. It returns
	 * true when the process list is null or when no entry matches both the name and the
	 * importance.
	 */
	public boolean isBackground() {
		boolean isBack = true;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isBack = false;
					break;
				}
			}
		}
		return isBack;
	}

	public boolean getBackground() {
		return isBackground;
	}

	public void setBackground(boolean bvalue) {
		isBackground = bvalue;
	}

	private void resetGlobalValue() {
		mNewMessageCount = 0;
	}

	/**
	 * Keeps LoginActivity open and leaves ThreadLogic, DataLogic and the database running, so a
	 * new login can reuse them.
	 */
	public void onUserLogout() {
		PreferencesConfig.setLogined(false);
		resetGlobalValue();
		PublicUtil
				.clearAllNotification();
		DataLogic.getInstance().onUserLogout();
		DbHelper.getInstance().resetUserUid();
		finishAllActivityExceptLogin();
		// The connection-check daemon is halted before the XMPP disconnect.
		CheckActiveDaemonManager.getDaemonManager().haltCheckActiveDaemonThread();

		//注销了，就断开xmpp
		XmppManager.getXmppManager().disconnect();

		Intent mFrsaudioService = new Intent(this, AudioDeviceAndroidService.class);
		boolean isStoped = this.stopService(mFrsaudioService);
		if(isStoped){
			Log.i("FrsApplication","====HME audio service stoped!");
		}else{
			Log.e("FrsApplication","====HME audio service stop failed!");
		}
	}

	//退出时停止服务线程
	public void onUserQuit() {
		// Runs the logout teardown first, then stops the worker loops and closes the database, so
		// that onExit sees the database after it has been closed.
		onUserLogout();
		ThreadLogic.getInstance().quitLogic();
		DataLogic.getInstance().quitLogic();
		DbHelper.getInstance().close();
		onExit();
	}

	// Both walk a copy: they run on the ThreadLogic worker while each finished activity removes
	// itself from activityList on the UI thread.
	public void finishAllActivity() {
		for(Activity activity:new ArrayList<Activity>(activityList))
			activity.finish();
	}
	
	public void finishAllActivityExceptLogin() {
		for(Activity activity:new ArrayList<Activity>(activityList)){
			// Classes are compared by simple name, so a class with the same short name in another
			// package is also kept.
			if(!activity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())){
				activity.finish();
			}
		}
	}

	/**
	 * Finishes only the first StartActivity it finds.
	 */
	public void finishStartActivity() {
		for(Activity activity:activityList){
			if(activity.getClass().getSimpleName().equals(StartActivity.class.getSimpleName())){
				activity.finish();
				break;
			}
		}
	}

	/**
	 * Needs at least one screen in activityList, because an empty list makes get(-1) throw.
	 */
	public static void showProgressDialog(String content) {
		if(mProgressDialog == null || !mProgressDialog.isShowing()) {
			// A dialog needs a screen's window, so it is built on the newest screen; one still
			// showing is reused with the new message.
			mProgressDialog = new ProgressDialog(activityList.get(activityList.size() - 1));
		}
		mProgressDialog.setMessage(content);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// Each call starts its own timer thread, which dismisses the dialog after 10 seconds if it
		// is still showing.
		Thread loginSynTimer = new Thread(){
            public void run(){
            	try {
            		sleep(10000);
                } catch(InterruptedException e){
                        e.printStackTrace();
                }
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                	mProgressDialog.dismiss();
                }
            }
        };
        loginSynTimer.start();
	}

	/**
	 * Does nothing when no dialog exists or none is showing.
	 */
	public static void dismissProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
