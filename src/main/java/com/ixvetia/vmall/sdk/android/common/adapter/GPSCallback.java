package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * Location result: coordinates on success, an error message on failure.
 */
public interface GPSCallback {
	/**
	 * 定位成功
	 * @param latitude
	 * @param longitude
	 */
	void onComplete(float latitude,float longitude);
	/**
	 * 定位失败
	 * @param error
	 */
	void onError(String error);
}
