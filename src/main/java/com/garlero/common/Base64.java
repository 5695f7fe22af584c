package com.garlero.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64 text without line breaks, for attachments and avatars carried in XML.
 */
public class Base64 {

	/**
	 * NO_WRAP keeps the text on one line, with no line breaks inside the XML value.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String encodeFromFile(String filename) {
		File file = new File(filename);
		// A missing file has length 0 here; opening it then fails and the method returns null.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int offset = 0;
			int n;
			// One read may return fewer bytes than asked, so this loops until the buffer is full
			// or the stream ends.
			while (offset < buffer.length
					&& (n = in.read(buffer, offset, buffer.length - offset)) > 0) {
				offset += n;
			}
			return encodeBytes(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
