/*
 * Models one contact, taken either from the local contact table or from the app's XMPP table, with
 * photo, mood, network status and a registration or buddy status code. The contact type decides
 * whether the phone number or BaseEntity's uid counts as the master number. Search helpers match a
 * key against the numbers, the name, and a pinyin form of the name that is built lazily through
 * ContactTools and cached.
 */
package com.garlero.ssound.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlero.common.ContactTools;
import com.garlero.common.Util;

public class ContactEntity extends BaseEntity {

	private static final long serialVersionUID = 9134598643892827762L;

	private long mContactId;
	private String mPhotoUrl;
	private String mXmppNickname;
	private String xmppUrl;
	private String mood;
	private String netWorkstatus;
	private byte[] friendphoto;
	// not serialised: a contact goes into an Intent as Serializable, and a Bitmap is not
	private transient Bitmap mFriendBitmap;
	private int mBuddyStatus;
	private boolean isOnline;
	private String namePinyin = null;
	private String userNodeID;
	private String userCreate;
	public int inviteHimCount = 0;
	private int contactType;
	public static int TYPE_LOCAL = 0;// 标识从本地联系人表获取的联系人；
	public static int TYPE_XMPP = 1;// 标识从自己的xmpp表获取的联系人；

	/**
	 * These codes are held in mBuddyStatus through setUserStatus and getUserStatus, and both
	 * constructors start at NOT_REGISTERED.
	 */
	public final static int NOT_REGISTERED = 0; // 未注册
	public final static int REGISTERED = 1; // 已注册
	public final static int SUSPENDED = 2; // 暂停使用
	public final static int BUDDY = 3; // 好友

	public ContactEntity() {
		contactType = TYPE_LOCAL;
		mBuddyStatus = NOT_REGISTERED;
	}

	public ContactEntity(int type) {
		contactType = type;
		mBuddyStatus = NOT_REGISTERED;
	}

	public void setContactType(int type) {
		contactType = type;
	}

	public int getContactType() {
		return contactType;
	}

	public String getXmppNickname() {
		return mXmppNickname;
	}

	public void setXmppNickname(String xmppNickname) {
		this.mXmppNickname = xmppNickname;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	// 前两个字符为网络状态，其余为心情
	public void setNetMood(String mood) {
		// Null input, or input shorter than two characters, leaves both fields unchanged. For
		// example, "xyHi" sets netWorkstatus to "xy" and mood to "Hi".
		if (mood == null || mood.length() < 2) {
			return;
		}
		netWorkstatus = mood.substring(0, 2);
		this.mood = mood.substring(2);

	}

	/**
	 * Stores the string whole, without splitting off a network status as setNetMood does.
	 */
	public void setCacheMood(String mood) {
		this.mood = mood;
	}

	public String getNetWorkstatus() {
		return netWorkstatus;
	}

	public void setNetWorkstatus(String netWorkstatus) {
		this.netWorkstatus = netWorkstatus;
	}

	public byte[] getFriendphoto() {
		return friendphoto;
	}

	public void setFriendphoto(byte[] friendphoto) {
		this.friendphoto = friendphoto;
	}

	public Bitmap getFriendBitmap() {
		return mFriendBitmap;
	}

	public void setFriendBitmap(Bitmap friendBitmap) {
		mFriendBitmap = friendBitmap;
	}

	public String getPhotoUrl() {
		return mPhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.mPhotoUrl = photoUrl;
	}

	public int getUserStatus() {
		return mBuddyStatus;
	}

	public void setUserStatus(int mBuddyStatus) {
		this.mBuddyStatus = mBuddyStatus;
	}

	public String getMobileNumber() {
		return getPhone();
	}

	public long getContactId() {
		return mContactId;
	}

	public void setContactId(long contactId) {
		this.mContactId = contactId;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getXmppUrl() {
		return xmppUrl;
	}

	public void setXmppUrl(String url) {
		this.xmppUrl = url;
	}

	public void setNamePinyin(String pinyin) {
		namePinyin = pinyin;
	}

	public String getNamePinyin() {
		// The pinyin is computed once per non-empty result. setNamePinyin can preset it, and an
		// empty result is retried on later calls.
		if (TextUtils.isEmpty(namePinyin)) {
			namePinyin = ContactTools.getPinYin(mName);
		}
		return namePinyin;
	}

	/**
	 * getMasterNumber 获取主要电话号码
	 * 
	 */
	public String getMasterNumber() {
		// Local contacts return the phone number and all others return the uid; getSubNumber
		// returns the other of the two.
		if (contactType == ContactEntity.TYPE_LOCAL) {
			return mPhone;
		} else {
			return mUid;
		}
	}

	/**
	 * getSubNumber 获取次要电话号码
	 * 
	 */
	public String getSubNumber() {
		if (contactType == ContactEntity.TYPE_LOCAL) {
			return mUid;
		} else {
			return mPhone;
		}
	}

	public boolean containNumber(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// Trims the key and matches it as a substring of either the phone or the uid.
		return (mPhone != null && mPhone.contains(key.trim())) || (mUid != null && mUid.contains(key.trim()));
	}

	public boolean containMasterNumber(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// Unlike containNumber, this does not trim the key and checks only the master number.
		String master = getMasterNumber();
		return !TextUtils.isEmpty(master) && master.contains(key);
	}

	public boolean containKey(String keyarg) {
		// Expects a non-null key. It checks, in order, a numeric key within the phone, a
		// case-insensitive name substring, and then pinyin segments split on '_'. For pinyin
		// "zhang_san", the key "sa" matches because "san" starts with it, and "zs" matches through
		// the initials "zs".
		if (Util.isNumeric(keyarg) && mPhone != null && mPhone.contains(keyarg)) {
			return true;
		}
		String key = keyarg.toLowerCase();
		if (!TextUtils.isEmpty(mName) && mName.toLowerCase().contains(key)) {
			return true;
		}
		String pinyin = getNamePinyin();
		if (!TextUtils.isEmpty(pinyin)) {
			String tmps[] = pinyin.split("_");
			StringBuilder buf = new StringBuilder();
			for (String val : tmps) {
				if (val.startsWith(key)) {
					return true;
				}
				// An empty segment, such as one from "a__b", ends the search with false before the
				// initials are compared.
				if (TextUtils.isEmpty(val)) {
					return false;
				}
				buf.append(val.charAt(0));
			}
			return buf.toString().contains(key);
		}
		return false;
	}

	public String getUserNodeID() {
		return userNodeID;
	}

	public void setUserNodeID(String userNodeID) {
		this.userNodeID = userNodeID;
	}

	public String getUserCreate() {
		return userCreate;
	}

	public void setUserCreate(String userCreate) {
		this.userCreate = userCreate;
	}
}
