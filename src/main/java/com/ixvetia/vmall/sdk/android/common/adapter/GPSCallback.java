package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * Location result: coordinates on success, an error message on failure.
 */
public interface GPSCallback {
	/**
	 * 定位成功
	 * @param longitude
	 * @param latitude
	 */
	void onComplete(float longitude,float latitude);
	/**
	 * 定位失败
	 * @param error
	 */
	void onError(String error);
}
