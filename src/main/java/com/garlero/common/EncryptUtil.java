package com.garlero.common;

import com.garlero.ssound.http.MD5;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 and the DES form the web service shares: DES/ECB/PKCS5Padding with the 8-byte key
 * "garlero8", UTF-8 plaintext, Base64 text without line breaks.
 */
public class EncryptUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DES_KEY = "garlero8";
	private static final String DES_MODE = "DES/ECB/PKCS5Padding";

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String MD5(String str) {
		try {
			// The checked exception becomes an unchecked one, so callers need no try block.
			return MD5.MD5_32(str);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String desEncode(String str) throws Exception {
		// PKCS5 padding always adds 1 to 8 bytes, so an empty string still encrypts to one 8-byte
		// block.
		byte[] data = desCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(UTF8));
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static String desDecode(String str) throws Exception {
		// Invalid Base64 throws IllegalArgumentException. A wrong key or damaged ciphertext fails
		// in doFinal with BadPaddingException.
		byte[] data = android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
		return new String(desCipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
	}

	private static Cipher desCipher(int mode) throws Exception {
		// A new Cipher on each call, because a Cipher instance is not thread-safe.
		Cipher cipher = Cipher.getInstance(DES_MODE);
		// DES takes exactly 8 key bytes, and the key is 8 ASCII characters.
		cipher.init(mode, new SecretKeySpec(DES_KEY.getBytes(UTF8), "DES"));
		return cipher;
	}

	/**
	 * Request signature: MD5 of the parameters as key=value pairs sorted by key and joined by
	 * "&", followed by passwd (md5 of token + phone + password).
	 */
	public static String makeSign(Map<String, String> params, String passwd) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts by key, so the caller's map order does not matter. For example, {b=2,
		// a=1} with passwd "p" hashes "a=1&b=2p". A null key throws NullPointerException; a null
		// value is appended as "null".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		sb.append(passwd);
		return MD5(sb.toString());
	}
}
