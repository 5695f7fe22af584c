/*
 * Reads device identity, telephony, network and screen information from platform services held by
 * a process-wide instance. getInstance builds that instance on its first call and keeps the
 * Context given then. The constructor looks up the TelephonyManager, WifiManager and
 * ConnectivityManager once, and every getter reuses them. Some getters replace a missing or empty
 * value with a fixed placeholder string, while the others pass the platform value through
 * unchanged.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class LocalDeviceService {
    private Context context;
    private TelephonyManager tm;
    private WifiManager wifi;
    private ConnectivityManager cm;
    
    public static LocalDeviceService mDeviceInfo;
    
    /**
     * Return values of getDeviceType.
     */
    public final static int PHONEDEVICE = 0;
    public final static int PADDEVICE = 1;
    
    private LocalDeviceService(Context context){
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getDeviceType reads the display metrics through this context, and later getInstance
        // calls do not replace it.
        this.context = context;
    }
    
    public static synchronized LocalDeviceService getInstance(Context context){
        if (mDeviceInfo == null){
            mDeviceInfo = new LocalDeviceService(context);
        }
        return mDeviceInfo;
    }
    
    /**
     * Falls back to "000000" both when no TelephonyManager was obtained and when it returned null
     * or an empty string. getDeviceSoftwareVersion, getLine1Number, getVoiceMailNumber and
     * getMacAddress follow the same pattern with their own placeholders.
     */
    public String getDeviceId() {
        String deviceId = null;
        if(tm != null) {
        	deviceId = tm.getDeviceId();
        }
        if(TextUtils.isEmpty(deviceId)) {
        	deviceId = "000000";
        }
        return deviceId;
    }

    public String getDeviceSoftwareVersion() {
    	String deviceSoftwareVersion = null;
        if(tm != null) {
        	deviceSoftwareVersion = tm.getDeviceSoftwareVersion();
        }
        
        if(TextUtils.isEmpty(deviceSoftwareVersion)) {
        	deviceSoftwareVersion = "00";
        }
        
        return deviceSoftwareVersion;
    }

    public String getLine1Number() {
    	String line1Number = null;
        if(tm != null) {
        	line1Number = tm.getLine1Number();
        }
        if(TextUtils.isEmpty(line1Number)) {
        	line1Number = "00000000000";
        }
        return line1Number;
    }

    /**
     * This getter and the following telephony getters up to getSubscriberId call tm without a null
     * check, so they throw NullPointerException when no TelephonyManager was obtained.
     */
    public String getNetworkCountryIso() {
        return tm.getNetworkCountryIso();
    }

    public String getNetworkOperator() {
        return tm.getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return tm.getNetworkOperatorName();
    }

    public int getNetworkType() {
        return tm.getNetworkType();
    }

    public int getPhoneType() {
        return tm.getPhoneType();
    }

    public String getSimCountryIso() {
        return tm.getSimCountryIso();
    }

    public String getSimOperator() {
        return tm.getSimOperator();
    }

    public String getSimOperatorName() {
        return tm.getSimOperatorName();
    }

    public String getSimSerialNumber() {
        return tm.getSimSerialNumber();
    }

    public int getSimState() {
        return tm.getSimState();
    }

    public String getSubscriberId() {
        return tm.getSubscriberId();
    }

    public String getVoiceMailNumber() {
    	String voiceMailNumber = null;
        if(tm != null) {
        	voiceMailNumber = tm.getVoiceMailNumber();
        }
        if(TextUtils.isEmpty(voiceMailNumber)) {
        	voiceMailNumber = "000";
        }
        return voiceMailNumber;
    }

    public String getMacAddress() {
    	String macAddress = null;
        if(wifi != null) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }        
        if(TextUtils.isEmpty(macAddress)) {
        	macAddress = "00:00:00:00:00:00";
        }
        return macAddress;
    }

    /* get the phone model */
    public String getDeviceModel() {

        return Build.MODEL;
    }
    
    public String getDeviceSDKVersion() {
        
        // The API level as a string, for example "19".
        return Build.VERSION.SDK;
    }
    
    public String getDeviceReleaseVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * A network the device does not have (no network info, e.g. mobile data on a Wi-Fi-only
     * device) is reported as DISCONNECTED.
     */
    public NetworkInfo.State getMobileDataConnectionState() {
    	NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	return info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
    }
    
    public NetworkInfo.State getWIFIDataConnectionState() {
    	NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
    }
    
    /**
     * Estimates the diagonal in inches as the pixel diagonal divided by 160 times the density
     * scale. For 1080x1920 at density 3.0, sqrt(1080² + 1920²) ≈ 2202.9, and divided by 480 that
     * is ≈ 4.6, giving PHONEDEVICE. For 1536x2048 at density 2.0, 2560 / 320 = 8.0, giving
     * PADDEVICE.
     */
    public int getDeviceType(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonalPixels = Math.sqrt(x + y);
        double screenSize = diagonalPixels / (160.0 * dm.density);
        
        // Exactly 6.0 still counts as a phone.
        if (screenSize <= 6.0){
            return PHONEDEVICE;
        }else{
            return PADDEVICE;
        }
    }
}
