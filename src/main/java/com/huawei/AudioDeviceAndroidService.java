/*
 * An Android service whose creation passes the audio device class path to native code through
 * setAndroidObjects. It offers no binding, and its destroy step only logs.
 */
package com.huawei;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AudioDeviceAndroidService extends Service {
	/**
	 * Built directly with new, apart from any instance Android creates when it starts the service.
	 * The field is never reassigned, so getInstance always returns this object.
	 */
	private static AudioDeviceAndroidService instance = new AudioDeviceAndroidService();
	public static AudioDeviceAndroidService getInstance(){
		if(null != instance){
			return instance;
		}
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i("VoipService","AudioDeviceAndroidService onCreate in");
		// Slash-separated form, as native code uses when it looks up a Java class by name.
		String className = "com/huawei/AudioDeviceAndroid";
		setAndroidObjects(className);
		Log.i("VoipService","AudioDeviceAndroidService onCreate out");
	}
	
	@Override
	public void onDestroy() {
		Log.i("VoipService","AudioDeviceAndroidService onDestroy in");
		Log.i("VoipService","AudioDeviceAndroidService onDestroy out");
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 将音频类的类路径传给本地层
	 */
	private native void setAndroidObjects(String className);

}
