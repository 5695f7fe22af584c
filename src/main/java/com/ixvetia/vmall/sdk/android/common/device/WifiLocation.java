/*
 * Looks up a position from the access point the device is connected to, by posting a JSON request
 * to a remote location service and reading the coordinates it returns. getLngLat runs on a new
 * thread: it takes the BSSID, wraps it in the inner WifiInfo, calls the static getWIFILocation,
 * stores the result in the longitude and latitude fields and reports through the callback.
 * getLongitude, getLatitude and toString read those fields after a successful lookup.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.ixvetia.vmall.sdk.android.common.adapter.GPSCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WifiLocation {
    private static final String TAG = "WifiLocation";
    private WifiManager mWifiManager;

    
    private double longitude;
    private double latitude;
    
    private String lnglat;
    
    public static WifiLocation mWifiLocation;
    
    /**
     * Public, so instances can also be made without getInstance, and each such instance has its
     * own fields.
     */
    public WifiLocation(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    
    public static synchronized WifiLocation getInstance(Context context){
        if (mWifiLocation == null){
            mWifiLocation = new WifiLocation(context);
        }
        return mWifiLocation;
    }
    
    /**
     * Each call starts a new thread, and its own callback runs on that background thread, not the
     * UI thread.
     */
    public void getLngLat(GPSCallback gpsCallback){
        new Thread(new Runnable()  
        {  

            public void run()  
            {  
                // This is the inner WifiInfo class declared below, not the platform class of the
                // same name, and it is created with the enclosing WifiLocation as its outer
                // instance.
                WifiInfo wifiInfo = new WifiInfo();
                // The BSSID is the MAC of the access point, not of this device. It is null when no
                // network is connected, which leads to a request with an empty tower list.
                wifiInfo.mac = mWifiManager.getConnectionInfo().getBSSID();
                Logger.info(TAG, "->getLngLat WIFI MAC is:" +wifiInfo.mac);
                Location loc = getWIFILocation(wifiInfo);  
                if(loc == null)  
                {
                    Logger.info(TAG, "location = null");
                    // Every failure in getWIFILocation, including a non-200 status or an
                    // unparsable body, ends here with this same message.
                    gpsCallback.onError("No Data Connection");
                }else  
                {  
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
                    gpsCallback.onComplete(Float.valueOf(String.valueOf(longitude)), Float.valueOf(String.valueOf(latitude)));
                }   
            }  
        }).start();  
        
    }
    
    /**
     * Non-static, so creating one outside this class needs an enclosing instance, as in
     * instance.new WifiInfo().
     */
    public class WifiInfo  
    {  

        public String mac = null;  

    }  
    
    /**
     * Performs blocking network I/O on the caller's thread, so it must not run on the UI thread,
     * where Android throws NetworkOnMainThreadException. It returns null on a null argument, a
     * non-200 status, a 200 with no entity, or any exception.
     */
    public static Location getWIFILocation(WifiInfo wifiInfo) {  
        
        if (wifiInfo == null)  
        {  
            Logger.info("WifiLocation->getWIFILocation", "wifi is null.");
            return null;  
        }  
          

        DefaultHttpClient client = new DefaultHttpClient();   
        HttpPost post = new HttpPost("http://www.google.com/loc/json");   
        JSONObject holder = new JSONObject();   
        try {   
            holder.put("version", "1.1.0");   
            holder.put("host", "maps.google.com");   
            JSONArray array = new JSONArray(); 
            // A null or blank MAC leaves wifi_towers empty, but the request is still sent.
            if(wifiInfo.mac != null && wifiInfo.mac.trim().length() > 0)  
            {   
                JSONObject data = new JSONObject();   
                data.put("mac_address", wifiInfo.mac);   
                // Fixed values are sent here rather than a measured signal or age.
                data.put("signal_strength", 8);   
                data.put("age", 0);   
                array.put(data);   
            }   
            holder.put("wifi_towers", array);
            Logger.info("WifiLocation->getWIFILocation->request json", holder.toString());
            StringEntity se = new StringEntity(holder.toString());   
            Logger.error("WifiLocation->getWIFILocation->Location send", holder.toString());   

            post.setEntity(se);   
            HttpResponse resp = client.execute(post);   
            HttpEntity entity = null;   
            int state = 0;   
            state = resp.getStatusLine().getStatusCode();   
            if (state == HttpStatus.SC_OK)  
            {   

                entity = resp.getEntity();   
                if (entity != null)  
                {   

                    // InputStreamReader decodes the body with the platform default charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));   

                    StringBuffer sb = new StringBuffer();   
                    String result = "";   

                    while ((result = br.readLine()) != null)  
                    {   
                        Logger.error("WifiLocation->getWIFILocation->Locaiton receive", result);  
                        sb.append(result);   
                    }   
                    br.close();   

                    Logger.info("WifiLocation->getWIFILocation->Locaiton receive", sb.toString());   
                    JSONObject data = new JSONObject(sb.toString());   
                    // A body without a location object throws JSONException, which the catch below
                    // handles. The casts need JSON decimals: a latitude written as 40 parses as
                    // Integer, the cast throws ClassCastException, and the method returns null.
                    // Accuracy goes through toString, so any numeric type works there.
                    JSONObject locationData = (JSONObject) data.get("location");   
                    Location loc = new Location(LocationManager.NETWORK_PROVIDER);   
                    loc.setLatitude((Double) locationData.get("latitude"));   
                    loc.setLongitude((Double) locationData.get("longitude"));   
                    loc.setAccuracy(Float.parseFloat(locationData.get("accuracy").toString()));   
                    loc.setTime(System.currentTimeMillis());   
                    return loc;   

                }   

            }   
            else  
            {   
                Logger.info(TAG, state+"");   
                return null;   
            }   

              
        } catch (Exception e)   
        {   
            Logger.error(TAG, e.getMessage());   
            return null;   
        }   
        // Reached only when the status is 200 but the response has no entity.
        return null;   
    } 
    
    public double getLongitude(){
        return longitude;
    }
    
    public double getLatitude(){
        return latitude;
    }
    
    /**
     * Unlike GPSService.toString this does not log; before a successful lookup it returns
     * "0.0,0.0".
     */
    public String toString(){
        lnglat = String.valueOf(longitude) + "," + String.valueOf(latitude);
        return lnglat;
    }

}
