/*
 * Unbound Android service that listens to ThreadLogic for as long as it lives and keeps the XMPP
 * side running. On WHAT_RESTART it asks ThreadLogic to restart XMPP if the user is logged in, or
 * opens the login screen otherwise; on WHAT_XMPP_LOGIN_SUCCESS it starts the active-check daemon,
 * marks the status available and refreshes the notification. onDestroy unregisters and halts that
 * daemon.
 */
package com.garlero.ssound.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garlero.common.NetworkUtil;
import com.garlero.common.PublicUtil;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.DataEventListener;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.xmpp.CheckActiveDaemonManager;
import com.garlero.xmpp.XmppConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class XmppService extends Service implements DataEventListener {

    private static XmppService mInstance = null;
    public static Map<String,Message> map = new HashMap<String, Message>();
	
	@Override
    public IBinder onBind(Intent intent) {
	    // Returning null means clients can start this service but not bind to it.
	    return null;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		
		ThreadLogic.getInstance().addListener(this);
		mInstance = this;
	}

	@Override
	public void onDestroy() {
		if (XmppConfiguration.debuggerEnabled) {
			Log.d("XmppService", "XmppService:onDestroy...");
		}
		ThreadLogic.getInstance().removeListener(this);
		
		CheckActiveDaemonManager.getDaemonManager().haltCheckActiveDaemonThread();
		
		super.onDestroy();
	}

	public boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable(this);
	}
	
	/**
	 * Null until onCreate has run, so callers must handle a service that is not started.
	 */
	public static XmppService getService() {
		return mInstance;
	}
	
	@Override
    public void notifyEvent(Object sender, int dataId, Object obj) {
		// Events from any other observable are ignored.
		if (sender == ThreadLogic.getInstance()) {
			switch (dataId) {
			case ThreadLogic.WHAT_RESTART:
				if (XmppConfiguration.debuggerEnabled) {
					Log.v("XmppService", "XmppService:recv ThreadLogic.WHAT_RESTART");
				}
				
				if (PreferencesConfig.isLogined()) {
					if (XmppConfiguration.debuggerEnabled) {
						Log.v("XmppService", "XmppService:recv ThreadLogic.WHAT_RESTART_XMPP");
					}
					// Goes back through the ThreadLogic queue, where WHAT_RESTART_XMPP calls
					// XmppManager.reStart.
					ThreadLogic.getInstance().sendMessage(ThreadLogic.WHAT_RESTART_XMPP);
				} else {
					SsoundApplication.getApplication().startLoginActivity();
				}
				break;
				
			case ThreadLogic.WHAT_XMPP_LOGIN_SUCCESS:
				CheckActiveDaemonManager.getDaemonManager().startCheckActiveDaemonThread();
				if (PreferencesConfig.LOG_ENABLE) {
					Log.e("this","登录成功");
				}
				XmppConfiguration.setXmppStatus(XmppConfiguration.XMPP_STATUS_AVAILABLE);
				PublicUtil.showNotification(getApplicationContext(),0);
				break;
			}
		}
	}
	
}
