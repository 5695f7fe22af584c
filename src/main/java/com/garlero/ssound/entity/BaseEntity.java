/*
 * Serves as the base for the app's record types, holding string id, user id, name, phone, time,
 * date and type. Its helpers normalise the user id, compare ids and clean phone numbers.
 */
package com.garlero.ssound.entity;

import android.text.TextUtils;

import com.garlero.common.Util;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = -2485632216486649729L;

	public String mId;
	public String mUid; // 用户ID
	public String mName;
	public String mPhone;
	public String mTime;
	public String mDate;
	public String mType;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUser() {
		return mUid;
	}

	public void setUser(String uid) {
		// Null or empty input becomes "X". "alice@host" keeps "alice". A leading '@' (pos 0), or
		// no '@' at all, keeps the string whole.
		if (TextUtils.isEmpty(uid)) {
			mUid = "X";
			return;
		}
		int pos = uid.indexOf("@");
		mUid = pos > 0 ? uid.substring(0, pos) : uid;
	}

	public boolean isMatched(String uid) {
		if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(uid)) {
			return false;
		}
		// Also matches when one side carries an extra "86" prefix, so "86123" and "123" match in
		// either order. An empty value on either side gives false.
		return TextUtils.equals(mUid, uid) || TextUtils.equals(mUid, "86" + uid) || TextUtils.equals("86" + mUid, uid);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getValidPhone() {
		// Returns null unless mPhone is numeric. A 13-character number starting with "86" loses
		// that prefix, which leaves 11 digits.
		String phone = null;
		if (Util.isNumeric(mPhone)) {
			phone = mPhone;
			if (phone.startsWith("86") && phone.length() == 13) {
				phone = phone.substring(2);
			}
		}
		return phone;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
