package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * Request result: the response string on success, error text on failure.
 */
public interface ServiceCallback {
	/**
	 * 请求成功
	 * @param response
	 */
	void onComplete(String response);
	/**
	 * 请求失败
	 * @param error
	 */
	void onError(String error);
}
