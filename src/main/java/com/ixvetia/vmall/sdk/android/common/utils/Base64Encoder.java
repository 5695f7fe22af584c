package com.ixvetia.vmall.sdk.android.common.utils;

import android.util.Base64;

public class Base64Encoder {

	/**
	 * Standard Base64 on one line, with no line breaks.
	 */
	public static String encode(byte[] data) {
		// Android's default flags would break the output into 76-character lines.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
