/*
 * Static helpers for a file cache. One checks whether a timestamp is older than a configurable
 * interval, one reads a text file into a single string, and one reads a whole file into bytes. The
 * readers report failure as "" or null instead of throwing.
 */
package com.garlero.xmpp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CacheControler {

	/** 文件缓存时间 */
	public static long	cacheFileinterval	= 1000 * 60 * 60 * 24;

	/** 判断缓存文件是否已经过期 */
	public static boolean isUserAvatarExpired(long lastFileModifiedTime) {
		long nowTime = System.currentTimeMillis();
		// The comparison is strict, so a timestamp exactly one interval old still counts as valid.
		if (nowTime - lastFileModifiedTime > cacheFileinterval) {
			return true;
		}

		return false;
	}

	// 读取缓存名称
	public static String readCacheName(String filepath) {
		String cacheName = "";
		try {
			String content = "";
			File f = new File(filepath);
			// A directory yields "" without trying to open it.
			if (f.isDirectory())
				return "";

			InputStream instream = new FileInputStream(filepath);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					// Line breaks are dropped, so a file holding "a" and "b" on two lines yields
					// "ab".
					content += line;
				}
				instream.close();
			}
			cacheName = content;
		} catch (java.io.FileNotFoundException e) {
			cacheName = "";
		} catch (java.io.IOException e) {
			cacheName = "";
		}

		return cacheName;
	}

	public static byte[] readCacheInputStream(File f) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			int buf_size = 1024;
			byte[] temp = new byte[buf_size];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			in.close();
			bytes = baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the file could not be read; a readable empty file gives an empty array.
		return bytes;
	}

}
