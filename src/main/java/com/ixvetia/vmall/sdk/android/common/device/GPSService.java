/*
 * Obtains one GPS location per request and hands it to a callback as a float longitude/latitude
 * pair. A single shared instance, built by the synchronized getInstance, holds the
 * LocationManager, the update interval and distance, and the last location received. getlnglat
 * registers a throwaway listener. When that listener fires, it stores the location in the shared
 * fields, which getLongitude, getLatitude and toString then read.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixvetia.vmall.sdk.android.common.adapter.GPSCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;

public class GPSService {
    private static final String TAG = "GPSService";
    private LocationManager locationManager;
    
    private long minTime;
    private long minDistance;
    
    private double longitude;
    private double latitude;
    
    private String lnglat;
    
    private GPSCallback mGPSCallback;
    
    /**
     * Public and mutable, so assigning it directly bypasses getInstance.
     */
    public static GPSService mGPSService;
    
    private GPSService(Context context, long minTime, float minDistance) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.minTime = minTime;
        // The float is truncated toward zero, so 2.7 metres becomes 2, and getDistance returns
        // that truncated value.
        this.minDistance = (long) minDistance;
    }
    
    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments,
     * so setTime and setDistance are the way to change them.
     */
    public static synchronized GPSService getInstance(Context context, long minTime, float minDistance) {
        if (mGPSService == null) {
            mGPSService = new GPSService(context, minTime, minDistance);
        }
        
        return mGPSService;
    }
    
    /**
     * Each call registers a listener with the values current at that moment; it removes itself at
     * the first fix. Listeners write to the shared fields and report to the most recent callback,
     * because they read mGPSCallback when they fire.
     */
    public void getlnglat(GPSCallback gpsCallback) {
        mGPSCallback = gpsCallback;
        // This overload delivers listener calls on the calling thread's Looper, so it must be
        // called from a thread that has one; without location permission the platform throws
        // SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, new LocationListener(){         
            
            @Override
            public void onLocationChanged(Location location) {
                // Unregistering before anything else makes each listener deliver at most one
                // location.
                locationManager.removeUpdates(this);
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                Logger.info("GPSService->onLocationChanged", longitude + "," + latitude);
                // Each coordinate is narrowed to float by parsing its decimal string, which keeps
                // about seven significant digits.
                mGPSCallback.onComplete(Float.valueOf(String.valueOf(longitude)), Float.valueOf(String.valueOf(latitude)));
            }
            
            @Override
            public void onProviderDisabled(String provider) {
            }
            
            @Override
            public void onProviderEnabled(String provider) {
            }
            
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            
        });
        
    }
    
    public void setTime(long time){
        minTime = time;
    }
    
    public long getTime(){
        return minTime;
    }
    
    public void setDistance(long distance){
        minDistance = distance;
    }
    
    public long getDistance(){
        return minDistance;
    }
    
    public double getLongitude(){
        return longitude;
    }
    
    public double getLatitude(){
        return latitude;
    }
    
    /**
     * Before any location arrives it returns "0.0,0.0"; every call rewrites lnglat and logs the
     * pair.
     */
    public String toString(){
        lnglat = String.valueOf(longitude) + "," + String.valueOf(latitude);
        Logger.info("GPSService->toString", lnglat);
        return lnglat;
    }
    
}
