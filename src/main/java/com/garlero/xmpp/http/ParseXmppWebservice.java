/*
 * Reads fields from web service responses through getRegexParameter and strToInt, which it
 * inherits from GeneralParseXml, and turns them into a ResponseResult, a VCardItem or a friend
 * list. The friend payload is decoded with EncryptUtil.desDecode. It is split into records on "|"
 * and into fields on "$". Records are kept only if they match a contact in the local list held by
 * DataLogic and carry status 3.
 */
package com.garlero.xmpp.http;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.ContactTools;
import com.garlero.common.EncryptUtil;
import com.garlero.common.Util;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.xml.GeneralParseXml;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.user.VCardItem;

import java.util.ArrayList;

public class ParseXmppWebservice extends GeneralParseXml {
	public ParseXmppWebservice() {
	}

	public ResponseResult getUploadContactsResult(String result) {
		ResponseResult response = new ResponseResult();
		// The code and status tags are read the same way as in getSetVcardResult.
		response.setCode(strToInt(getRegexParameter(result, "code")));
		response.setStatus(getRegexParameter(result, "status"));
		return response;

	}

	public ResponseResult getSetVcardResult(String result) {
		ResponseResult response = new ResponseResult();
		response.setCode(strToInt(getRegexParameter(result, "code")));
		response.setStatus(getRegexParameter(result, "status"));
		return response;
	}

	/**
	 * 解析网络版好友列表，只保留本地通讯录中存在的联系人
	 */
	public ArrayList<ContactEntity> getFriendsResult(String result) {
		ArrayList<ContactEntity> friendLists = new ArrayList<ContactEntity>(2);
		String rosterStr = getRegexParameter(result, "friendsvalue");
		try {
			// If decoding fails, the method returns the empty list and does not fall through to
			// parsing.
			rosterStr = EncryptUtil.desDecode(rosterStr);
		} catch (Exception e) {
			e.printStackTrace();
			return friendLists;
		}

		if (XmppConfiguration.debuggerEnabled)
			Log.v("getFriendsResult", "getFriendsResult:" + rosterStr);

		// String.split takes a regex, so "|" and "$" must be escaped; "a$123$3|b$456$1" gives two
		// records.
		String[] rosterArray = rosterStr.split("\\|");
		for (String roster : rosterArray) {
			if (roster == null)
				continue;

			String[] rosterItems = roster.split("\\$");
			// A record needs user, phone and status; an empty payload gives one empty record.
			if (rosterItems.length < 3)
				continue;
			// Fields after the third are ignored.
			String user = rosterItems[0];
			String phone = rosterItems[1];
			if (TextUtils.isEmpty(phone)) {
				continue;
			}
			// The phone is matched against the local contact list, and records with no local match
			// are dropped.
			ContactEntity contact = ContactTools
					.searchContactWithPhone(DataLogic.getInstance()
							.getContactList(), phone);
			if (contact == null) {
				continue;
			}

			// A non-numeric status stays 0, so such a record never passes the status 3 test below.
			int userStatus = 0;
			String statusStr = rosterItems[2];

			if (Util.isNumeric(statusStr)) {
				userStatus = Integer.parseInt(statusStr);
			}

			if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(phone)
					&& Util.isNumeric(phone)) {
				// Only status 3 yields an entry; in the example above "a" is kept and "b" dropped.
				// The display name is the server user, not the local contact's name.
				if (userStatus == 3) {
					ContactEntity contactEntity = new ContactEntity(
							ContactEntity.TYPE_XMPP);
					contactEntity.setUser(user);
					contactEntity.setPhone(phone);
					contactEntity.setUserStatus(userStatus);
					contactEntity.setName(user);
					friendLists.add(contactEntity);
				}
			}
		}

		return friendLists;
	}

	public VCardItem getVcardResult(String result) {
		VCardItem vCard = new VCardItem();
		vCard.setAutoroster(strToInt(getRegexParameter(result, "autoroster")));
		vCard.setNickname(getRegexParameter(result, "nickname"));
		vCard.setPhoto(getRegexParameter(result, "photo"));
		vCard.setEmail(getRegexParameter(result, "email"));
		vCard.setMood(getRegexParameter(result, "mood"));
		vCard.setRegphone(getRegexParameter(result, "regphone"));
		return vCard;
	}
}
