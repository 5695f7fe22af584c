/*
 * Common base for the app's screens. Each screen wraps its content in a shared skin view and
 * registers itself in SsoundApplication.activityList while it is alive. Events from
 * DataEventListener may arrive on other threads; they are posted to a Handler and handled in the
 * subclass's handleDataEvent on the thread that created the activity. The Back key sends the
 * resident main screens to the background and finishes all other screens.
 */
package com.garlero.ssound.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.DataEventListener;
import com.garlero.ssound.view.SkinView;

public abstract class BaseActivity extends Activity implements DataEventListener{
	/**
	 * Static, so it holds the skin view of the most recently created screen, and changeSkin or
	 * changeSkinBase act on that one.
	 */
	protected static SkinView mySkinView;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler mEventHandler = new Handler();

	/**把类名添加到这里,这里所有的类被激活显示时用来标识MainList所有的Activity
	 * 点击返回键都返回到后台
	 */
	private static String[] mResidentActivity = {
		SsContactActivity.class.getName(),
		SessionListActivity.class.getName(),
		FrsCallLogActivity.class.getName(),
		SettingActivity.class.getName(),
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_base);
		SsoundApplication.activityList.add(this);
		mySkinView = (SkinView) findViewById(R.id.mySkinView_base);
		// Subclass listeners are registered only after the content view and the skin view are set
		// up.
		registerListener();
	}
	
	public static void changeSkin(){
		
		mySkinView.toggleSkins();
	}
	public static void changeSkinBase(){
		mySkinView.toggleSkinsSecond();
	}
	
	@Override
	public void notifyEvent(final Object sender, final int what, final Object obj) {
		// The sender, what and obj values are final so the posted runnable can pass them to
		// handleDataEvent later.
		mEventHandler.post(new Runnable() {
		    public void run() {
		    	handleDataEvent(sender, what, obj);
		    }
		});
	}

	protected Handler getHandler() {
		return mEventHandler;
	}
	
	@Override
	protected void onDestroy() {
		// The loop breaks right after the remove, because stepping a for-each loop further after
		// changing the list would throw ConcurrentModificationException.
		for (Activity aActivity : SsoundApplication.activityList) {
			if (this.equals(aActivity)) {
				SsoundApplication.activityList.remove(this);
				break;
			}
		}
		unregisterListener();
		if(PreferencesConfig.LOG_ENABLE) {
		    Log.d(this.getClass().getName(), this.getClass().getName()+"=====onDestroy");
		}
		super.onDestroy();
	}
	
	// 按返回键消失
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			check2Quit();
			// Returning true consumes Back, so the default handling never finishes the screen by
			// itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Activity激活时置为前台
	 */
	protected void onResume() {
	    // Uses the system query isBackground(), not the stored flag.
	    if(SsoundApplication.getApplication().isBackground()){
			SsoundApplication.getApplication().moveToForeground(this);
		}
		super.onResume();
	};

	/**
	 * 判断是否常驻的Activity
	 */
	private void check2Quit() {
		// Matches the full class name against the resident list, so only these main screens go to
		// the background on Back.
		if (PublicUtil.inSet(getClass().getName(), mResidentActivity))
			SsoundApplication.getApplication().moveToBackground(this);
		else
			finish();
	}
	
	public abstract void handleDataEvent(Object sender, int what, Object obj);
	public abstract void registerListener();
	public abstract void unregisterListener();	
}
