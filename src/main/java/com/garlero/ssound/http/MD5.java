package com.garlero.ssound.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a UTF-8 string as 32 lower-case hex characters; also serves EncryptUtil.MD5.
 */
public class MD5 {

	public static String MD5_32(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// The mask gives 0..255, and %02x pads to two digits, so 0x0a becomes "0a" and the
			// result stays 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
