/*
 * Stores and reads app settings and the logged-in user's details in one private SharedPreferences
 * file, reached through the application object so callers need no Context. Each put method opens
 * an editor, writes one key and commits it at once. Each get method reads the same file with a
 * caller-given or fixed default. The key constants name the entries, and a few typed helpers pair
 * a getter and setter on one key so both sides agree on the type. The version text is derived from
 * the fixed APP_VERSION string.
 */
package com.garlero.ssound.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garlero.ssound.SsoundApplication;

public class PreferencesConfig {

	/**
	 * Every value in this class lives in this one file; renaming it would leave values saved under
	 * the old name unread by this code.
	 */
	private static final String SHARED_PREFERENCES_NAME = "toc_share_preferences";
	public final static String CUSTOMER_SERVICE = "12345678900";

	public static final String CONFIG_OLD_APP_VERSION = "config_old_app_version";
	public static final String CONFIG_ACCOUNT_SAVE_UID = "account_save_uid";
	public static final String CONFIG_ACCOUNT_SAVE_PHONENUM = "account_save_phonenum";

	public final static String CONFIG_UPLOAD_CALLLOGS_TIME = "upload_callLogs_datatime";
	public final static String CONFIG_UPLOAD_FRIEND_TIME = "upload_friend_datatime";
	public static final String CONFIG_FIRST_USE = "user_first_use";
	public final static String CONFIG_LOGINED = "config_logined";
	public final static String CONFIG_LOGIN_DATA = "config_login_data";
	public static final String CONFIG_LOGIN_USERNAME = "login_username";
	public static final String CONFIG_SAVE_PASSWORD = "user_save_password";
	public final static String CONFIG_USE_COUNT = "config_use_count";
	public static final String CONFIG_FIRST_LOGINTIME = "config_first_logintime";
	public static final String CONFIG_SYSTEM_SOUND = "config_system_sound";
	public static final String CONFIG_SAVE_ACCOUNT_TYPE = "user_save account_tupe";

	// APP发布时每个版本都有一个版本号，在这里手动添加软件的版本号
	public static final int APP_VERSIONCODE = 0;// 暂时无用
	public static final String APP_VERSION = "Ssound For Android V0.9.b6.300";

	public static boolean LOG_ENABLE = false;

	/**
	 * setting
	 */

	public static final String CONFIG_USER_NUMBER = "user_number";
	public static final String CONFIG_USER_PASSWORD = "user_password";
	public static final String CONFIG_USER_PASSWORD_MD5 = "user_password_md5";
	public static final String CONFIG_USER_PHONE = "user_phone";
	public static final String CONFIG_USER_ID = "user_id";
	public static final String CONFIG_USER_NICKNAME = "user_nickname";
	public static final String CONFIG_USER_PORTRAIT_URI = "user_portrait_uri";
	public static final String CONFIG_USER_MOOD = "user_mood";
	public static final String CONFIG_MSG_SOUND = "setting_msg_sound";
	public static final String CONFIG_CALL_NETWORK_WARNING = "setting_network_warning";
	public static final String CONFIG_CALL_USE_NETWORK = "setting_use_network";
	public static final String CONFIG_CALL_IN_FREE = "setting_call_in_free";
	public static final String CONFIG_SHOW_FREE_CALL_POP = "show_free_call_tip";
	public static final String CONFIG_DIAL_SOUND = "setting_dial_sound";
	public static final String CONFIG_DIAL_VIBRATE = "setting_dial_vibrate";
	public static final String CONFIG_DIAL_CONNECT_VIBRATE = "setting_connect_vibrate";
	public static final String CONFIG_FRIEND_NEED_VARIFY = "setting_friend_need_varify";
	public static final String CONFIG_FRIEND_NO_VARIFY = "setting_friend_no_varify";
	public static final String CONFIG_FRIEND_RECOMMEND = "setting_friend_recommend";
	public static final String CONFIG_MAIN_BACKGROUND = "main_background";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app, and the same name always yields the
	 * same preferences file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Uses the object returned by SsoundApplication.getApplication(), so the static helpers below
	 * need no Context from the caller.
	 */
	private static SharedPreferences getSharedPreferences() {
		return getSharedPreferences(SsoundApplication.getApplication());
	}

	/**
	 * commit() writes synchronously on the calling thread before returning, so a read straight
	 * after sees the new value.
	 */
	public static void putInt(String key, int value) {
		Editor editor = getSharedPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLong(String key, long value) {
		Editor editor = getSharedPreferences().edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putString(String key, String value) {
		Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getInt(String key, int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	/**
	 * This overload is picked when defValue is a long, for example getInt(key, 0L). It reads with
	 * getLong, so it matches values stored by putLong, and it returns a long.
	 */
	public static long getInt(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	/**
	 * The string getters from here on return an empty string when the key was never written, so
	 * callers should test for emptiness rather than null.
	 */
	public static String getUserNumber() {
		return getSharedPreferences().getString(CONFIG_USER_NUMBER, "");
	}

	public static String getUserPassword() {
		return getSharedPreferences().getString(CONFIG_USER_PASSWORD, "");
	}

	public static String getUserPasswordMD5() {
		return getSharedPreferences().getString(CONFIG_USER_PASSWORD_MD5, "");
	}

	public static String getUserPhone() {
		return getSharedPreferences().getString(CONFIG_USER_PHONE, "");
	}

	public static String getUserNickName() {
		return getSharedPreferences().getString(CONFIG_USER_NICKNAME, "");
	}

	public static String getUserMood() {
		return getSharedPreferences().getString(CONFIG_USER_MOOD, "");
	}

	public static String getUserID() {
		return getSharedPreferences().getString(CONFIG_USER_ID, "");
	}

	public static String getUpLoadCallLogsTime() {
		return getSharedPreferences().getString(CONFIG_UPLOAD_CALLLOGS_TIME, "");
	}

	/**
	 * Defaults to true, so a fresh install or a cleared file counts as first use until false is
	 * stored.
	 */
	public static boolean getIsFirstUse() {
		return getSharedPreferences().getBoolean(CONFIG_FIRST_USE, true);
	}

	public static String getLoginData() {
		return getSharedPreferences().getString(CONFIG_LOGIN_DATA, "");
	}

	public static String getVersion() {
		String version = APP_VERSION;
		// Takes everything after the last 'V'; for APP_VERSION this gives "0.9.b6.300". With no
		// 'V', lastIndexOf returns -1 and the whole string is returned.
		int index = version.lastIndexOf("V");
		return version.substring(index + 1);
	}

	public static boolean isLogined() {
		// False until setLogined(true) is called, and false again after clearSharedPreferences.
		return getBoolean(CONFIG_LOGINED, false);
	}

	public static void setLogined(boolean logined) {
		putBoolean(CONFIG_LOGINED, logined);
	}

	public static int getUseCount() {
		// Reads through the int overload and returns 0 when the key was never set.
		return getInt(CONFIG_USE_COUNT, 0);
	}

	public static void setUseCount(int useCount) {
		putInt(CONFIG_USE_COUNT, useCount);
	}

	public static int getUseSound() {
		// Returns the int stored under CONFIG_SYSTEM_SOUND, or 0 when it was never set.
		return getInt(CONFIG_SYSTEM_SOUND, 0);
	}

	public static void setUseSound(int vol) {
		putInt(CONFIG_SYSTEM_SOUND, vol);
	}

	/**
	 * Removes every key in the file, including login state and saved user details, so the getters
	 * above return their defaults afterwards.
	 */
	public static void clearSharedPreferences() {
		Editor editor = getSharedPreferences().edit();
		editor.clear();
		editor.commit();
	}

}
