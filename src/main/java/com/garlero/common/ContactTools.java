/*
 * Loads phone numbers from the Android contacts provider, normalizes and deduplicates them into
 * ContactEntity objects keyed by pinyin, and sorts and searches those lists. getLocalContacts
 * fills caller-owned maps, with one letter bucket per first pinyin letter, and
 * getSortedContacts(HashMap) then sorts each bucket and flattens them in "#", A–Z order;
 * getSortedContacts(Context) loads and sorts in one pass instead. The two comparators and the
 * pinyin helpers are shared by loading, sorting and searching. The static synchronized sort
 * methods share the class lock, and sorting mutates the given lists in place.
 */
package com.garlero.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactTools {
	/**
	 * Orders contacts with an empty name before all others, then by pinyin key ignoring case; a
	 * contact's key is its stored pinyin only when its name is non-empty. Example: "" sorts before
	 * "li_", which sorts before "zhang_san_", and two empty keys compare equal.
	 */
	public static Comparator<ContactEntity> mAddressComparator = new Comparator<ContactEntity>() {
		@Override
		public int compare(ContactEntity c1, ContactEntity c2) {
			String key1 = TextUtils.isEmpty(c1.getName()) ? "" : c1.getNamePinyin();
			String key2 = TextUtils.isEmpty(c2.getName()) ? "" : c2.getNamePinyin();
			if (TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
				return -1;
			} else if (!TextUtils.isEmpty(key1) && TextUtils.isEmpty(key2)) {
				return 1;
			} else if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
				if (key1.compareToIgnoreCase(key2) == 0) {
					return 0;
				} else if (key1.compareToIgnoreCase(key2) < 0) {
					return -1;
				} else if (key1.compareToIgnoreCase(key2) > 0) {
					return 1;
				}
			}
			return 0;
		}
	};

	/**
	 * Puts the contact whose user equals the literal ID ahead of all others, then online before
	 * offline; within the same online state, non-empty keys precede empty ones, keys starting with
	 * the literal prefix go after the rest, and the remainder order by pinyin ignoring case.
	 * getUser() is dereferenced, so a null user throws.
	 */
	public static Comparator<ContactEntity> mXmppComparator = new Comparator<ContactEntity>() {
		@Override
		public int compare(ContactEntity c1, ContactEntity c2) {
			if (c1.getUser().equals("95013780000")) {
				return -1;
			} else if (c2.getUser().equals("95013780000")) {
				return 1;
			} else {
				String key1 = TextUtils.isEmpty(c1.getName()) ? "" : c1.getNamePinyin();
				String key2 = TextUtils.isEmpty(c2.getName()) ? "" : c2.getNamePinyin();
				// Both online or both offline fall through to the key ordering; a mixed pair is
				// decided by online state alone.
				if ((c1.isOnline() && c2.isOnline()) || (!c1.isOnline() && !c2.isOnline())) {
					if (TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
						return 1;
					} else if (!TextUtils.isEmpty(key1) && TextUtils.isEmpty(key2)) {
						return -1;
					} else if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
						if (key1.startsWith("9501378") && !key2.startsWith("9501378")) {
							return 1;
						} else if (!key1.startsWith("9501378") && key2.startsWith("9501378")) {
							return -1;
						} else {
							if (key1.compareToIgnoreCase(key2) == 0) {
								return 0;
							} else if (key1.compareToIgnoreCase(key2) < 0) {
								return -1;
							} else if (key1.compareToIgnoreCase(key2) > 0) {
								return 1;
							}
						}
					}
				} else {
					if (c1.isOnline() && !c2.isOnline()) {
						return -1;
					} else if (!c1.isOnline() && c2.isOnline()) {
						return 1;
					}
				}
			}
			return 0;
		}
	};

	public static ArrayList<ContactEntity> getLocalContacts(Context ctx, ArrayList<ContactEntity> mLocalContactsList,
			HashMap<String, ContactEntity> numMap, HashMap<String, ArrayList<ContactEntity>> mSubListMap) {
		// The formatter and timestamps only feed the timing log lines and do not affect the
		// result.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss:SSS");
		long begin = java.lang.System.currentTimeMillis();
		Log.v("getLocalContacts", "get contact begin:" + formatter.format(new Date(begin)));
		String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

		// Each of the 27 buckets is replaced by a new empty list, so buckets from an earlier call
		// are discarded; the later get and addAll calls rely on every letter key being present.
		for (String letter : letters) {
			mSubListMap.put(letter, new ArrayList<ContactEntity>());
		}
		String[] phoneNumberProjection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
		Cursor phonecursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberProjection, null, null, null);
		if (phonecursor != null) {
			try {
				while (phonecursor.moveToNext()) {
					int contact_id = phonecursor.getInt(0);
					String number = phonecursor.getString(1);
					String name = phonecursor.getString(2);
					if (number != null && number.length() > 0) {
						// Example: "+86 138-0000 0000" becomes "8613800000000" once dashes, spaces
						// and plus signs are removed, then "13800000000" after the leading 86 is
						// dropped.
						number = number.replace("-", "");
						number = number.replace(" ", "");
						number = number.replace("+", "");
						if (number.startsWith("86")) {
							number = number.substring(2);
						}
						// numMap belongs to the caller, so a number already in it, from an earlier
						// row or an earlier call, is skipped and the first row for each number
						// wins.
						if (!numMap.containsKey(number)) {
							// Nameless rows use the number as their display name so they still get
							// a pinyin key.
							if (name == null || name.length() == 0) {
								name = number;
							}

							ContactEntity contact = new ContactEntity();
							String digits = Util.filterUnNumber(number);
							if (digits == null || digits.length() == 0) {
								digits = "0";
							}
							// The ID adds the row's CONTACT_ID to the numeric value of the
							// filtered number: contact ID 7 with filtered digits "138" gives 145;
							// an empty filter result counts as 0.
							contact.setContactId(contact_id + Long.valueOf(digits));
							contact.setName(name);
							contact.setPhone(number);
							contact.setUser(number);

							String pinyin = getPinYin(name);
							contact.setNamePinyin(pinyin);

							numMap.put(number, contact);

							// The bucket is the first character of the pinyin, upper-cased:
							// "zhang_san_" goes to "Z", and a character Util.isLetter rejects goes
							// to "#". A contact with empty pinyin, from a name of only spaces,
							// stays in numMap but joins no bucket.
							String first = "";
							if (pinyin != null && pinyin.length() > 0) {
								first = pinyin.substring(0, 1);
							}
							if (first != null && first.length() != 0) {
								if (!Util.isLetter(first)) {
									first = "#";
								} else {
									first = first.toUpperCase();
								}

								mSubListMap.get(first).add(contact);
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception ends the scan early; contacts read so far are kept, and the cursor
				// is still closed in finally.
				e.printStackTrace();
			} finally {
				phonecursor.close();
			}
		}

		// Buckets are appended in "#", A–Z order but unsorted inside each bucket;
		// getSortedContacts(HashMap) does that sort. Entries go after whatever the caller's list
		// already holds.
		for (String letter : letters) {
			ArrayList<ContactEntity> subl = mSubListMap.get(letter);
			mLocalContactsList.addAll(subl);
		}

		long end = java.lang.System.currentTimeMillis();
		Log.v("getLocalContacts", "get contacts:" + formatter.format(new Date(end)));
		Log.v("getLocalContacts", "get contacts cost time:" + (end - begin));
		return mLocalContactsList;
	}

	/**
	 * Sorts every bucket in place with mAddressComparator, then flattens them in "#", A–Z order
	 * into a new list. The map must hold all 27 letter keys, as getLocalContacts leaves it, or
	 * addAll receives null and throws; keys outside that set are sorted but left out.
	 */
	public static synchronized ArrayList<ContactEntity> getSortedContacts(HashMap<String, ArrayList<ContactEntity>> subListMap) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss:SSS");
		long begin = java.lang.System.currentTimeMillis();
		Log.v("Sort", "getSortedContacts begin:" + formatter.format(new Date(begin)));
		ArrayList<ContactEntity> mLocalContactsList = new ArrayList<ContactEntity>();
		Iterator<String> iterator = subListMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			ArrayList<ContactEntity> subl = subListMap.get(key);
			Collections.sort(subl, mAddressComparator);
		}
		String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

		for (String letter : letters) {
			ArrayList<ContactEntity> subl = subListMap.get(letter);
			mLocalContactsList.addAll(subl);
		}
		long end = java.lang.System.currentTimeMillis();
		Log.v("Sort", "getSortedContacts end:" + formatter.format(new Date(end)));
		Log.v("Sort", "getSortedContacts cost time:" + (end - begin));
		return mLocalContactsList;
	}

	/**
	 * Loads, normalizes, deduplicates and sorts in one pass, without letter buckets; the caller
	 * gets a new list.
	 */
	public static synchronized ArrayList<ContactEntity> getSortedContacts(Context ctx) {
		ArrayList<ContactEntity> contactsList = new ArrayList<ContactEntity>();
		HashMap<String, ContactEntity> numMap = new HashMap<String, ContactEntity>();
		String[] phoneNumberProjection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
		Cursor phonecursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberProjection, null, null, null);
		if (phonecursor != null) {
			try {
				// This counter is added to each kept row's CONTACT_ID: for two numbers of contact
				// 10, the first gets 10 and the second 11.
				int max_contact_id = 0;
				try {
					while (phonecursor.moveToNext()) {
						int contact_id = phonecursor.getInt(0);
						String number = phonecursor.getString(1);
						String name = phonecursor.getString(2);
						if (!TextUtils.isEmpty(number)) {
							number = number.replace("-", "");
							number = number.replace(" ", "");
							number = number.replace("+", "");
							if (number.startsWith("86")) {
								number = number.substring(2);
							}
							// The second emptiness check catches a number made only of dashes,
							// spaces or plus signs, or exactly "86".
							if (!TextUtils.isEmpty(number) && !numMap.containsKey(number)) {
								if (TextUtils.isEmpty(name)) {
									name = number;
								}

								ContactEntity contact = new ContactEntity();
								contact.setContactId(contact_id + max_contact_id);
								max_contact_id++;
								contact.setName(name);
								contact.setPhone(number);
								contact.setUser(number);
								String pinyin = getPinYin(name);
								contact.setNamePinyin(pinyin);
								numMap.put(number, contact);
								contactsList.add(contact);
							}
						}
					}
				} catch (Exception e) {
					// Catching inside the outer try keeps rows read before an exception, while the
					// outer finally closes the cursor either way.
					e.printStackTrace();
				}
			} finally {
				phonecursor.close();
			}
		}
		Collections.sort(contactsList, mAddressComparator);
		return contactsList;
	}

	/**
	 * Reads the first row behind contactData and returns one entry per distinct normalized phone
	 * number of that contact that DataLogic does not already hold as a local contact. Returns an
	 * empty list when the cursor is null or empty or the contact has no phone number.
	 */
	public static ArrayList<ContactEntity> getNativeContact(Context context, Uri contactData) {
		ArrayList<ContactEntity> mNativeContactsList = new ArrayList<ContactEntity>(1);
		HashMap<String, ContactEntity> numMap = new HashMap<String, ContactEntity>(1);
		Cursor cursor = context.getContentResolver().query(contactData, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			long contact_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (hasPhone > 0) {
				// Phone rows are selected by CONTACT_ID, with the ID concatenated into the
				// selection string.
				Cursor cursor2 = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact_id, null, null);
				if (cursor2 != null) {
					while (cursor2.moveToNext()) {
						String number = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (!TextUtils.isEmpty(number)) {
							number = number.replace("-", "");
							number = number.replace(" ", "");
							number = number.replace("+", "");
							if (number.startsWith("86")) {
								number = number.substring(2);
							}
							// A number is skipped when DataLogic already has a local contact for
							// it or when it repeats within this contact.
							if (!TextUtils.isEmpty(number) && (DataLogic.getInstance().getLocalContact(number) == null) && !numMap.containsKey(number)) {
								// name is overwritten in place, so when the contact has no display
								// name the first kept number becomes the name for every later
								// number as well.
								if (TextUtils.isEmpty(name)) {
									name = number;
								}
								ContactEntity contact = new ContactEntity();
								// The ID is the current time plus the contact ID, so entries built
								// in the same millisecond for one contact share an ID.
								contact.setContactId(System.currentTimeMillis() + contact_id);
								contact.setName(name);
								contact.setPhone(number);
								contact.setUser(number);
								String pinyin = getPinYin(name);
								contact.setNamePinyin(pinyin);
								numMap.put(number, contact);
								mNativeContactsList.add(contact);
							}
						}
					}
					cursor2.close();
				}
			}
		}
		// The outer cursor is closed whether or not it had a row.
		if (cursor != null) {
			cursor.close();
		}
		return mNativeContactsList;
	}

	/**
	 * Opens the system insert-contact screen, prefilled with name and number when non-null.
	 * Request code 2 comes back to the activity's onActivityResult; a missing handler or any other
	 * exception is only logged.
	 */
	public static void createNewContact(Activity mActivity, String display_name, String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse("content://com.android.contacts/contacts"));
			// Asks the editor to finish after saving so control returns to mActivity.
			intent.putExtra("finishActivityOnSaveCompleted", true);
			if (display_name != null) {
				intent.putExtra(ContactsContract.Intents.Insert.NAME, display_name);
			}
			if (number != null) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			}
			mActivity.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Log.e(e.getMessage(), "---ActivityNotFoundException error---");
		} catch (Exception e) {
			Log.e(e.getMessage(), "---createNewContact error---");
		}
	}

	/**
	 * Both sort methods share the class lock with getSortedContacts, so these sorts never overlap
	 * each other.
	 */
	public static synchronized void sortLocalContacts(List<ContactEntity> contacts) {
		Collections.sort(contacts, mAddressComparator);
	}

	public static synchronized void sortXmppContacts(List<ContactEntity> contacts) {
		Collections.sort(contacts, mXmppComparator);
	}

	/**
	 * Returns call logs whose phone matches filterNumber: prefix matches first in list order, then
	 * other substring matches, each phone listed once. Example: filter "138" over phones "2138",
	 * "1380", "1380" gives "1380", "2138". An empty filter returns the input list itself; every
	 * entry needs a non-null phone.
	 */
	public static List<AllCallLogsEntity> getShowListOnTextChangeforAllCallLogs(List<AllCallLogsEntity> allCallLogList, String filterNumber) {
		if (!TextUtils.isEmpty(filterNumber)) {
			List<AllCallLogsEntity> showlist = new ArrayList<AllCallLogsEntity>();
			for (int i = 0; i < allCallLogList.size(); i++) {
				boolean isExist = false;
				// This linear scan keeps each phone once, which makes the filter quadratic in list
				// size.
				for (int j = 0; j < showlist.size(); j++) {
					if (TextUtils.equals(allCallLogList.get(i).getPhone(), showlist.get(j).getPhone())) {
						isExist = true;
					}
				}
				if (allCallLogList.get(i).getPhone().startsWith(filterNumber) && !isExist) {
					showlist.add(allCallLogList.get(i));
				}
			}
			// The second pass adds substring matches; prefix matches are already listed, so the
			// dedupe check skips them.
			for (int i = 0; i < allCallLogList.size(); i++) {
				boolean isExist = false;
				for (int j = 0; j < showlist.size(); j++) {
					if (TextUtils.equals(allCallLogList.get(i).getPhone(), showlist.get(j).getPhone())) {
						isExist = true;
					}
				}
				if (allCallLogList.get(i).getPhone().contains(filterNumber) && !isExist) {
					showlist.add(allCallLogList.get(i));
				}
			}
			allCallLogList = showlist;
		}
		return allCallLogList;
	}

	/**
	 * The same two-pass filter over contacts' phones, prefix matches first, then substring
	 * matches; an empty filter returns the input list itself.
	 */
	public static List<ContactEntity> getShowListOnTextChangeforContact(List<ContactEntity> contactslist, String filterNumber) {
		if (!TextUtils.isEmpty(filterNumber)) {
			List<ContactEntity> showlist = new ArrayList<ContactEntity>();
			for (int i = 0; i < contactslist.size(); i++) {
				boolean isExist = false;
				for (int j = 0; j < showlist.size(); j++) {
					if (TextUtils.equals(contactslist.get(i).getPhone(), showlist.get(j).getPhone())) {
						isExist = true;
					}
				}
				if (contactslist.get(i).getPhone().startsWith(filterNumber) && !isExist) {
					showlist.add(contactslist.get(i));
				}
			}
			for (int i = 0; i < contactslist.size(); i++) {
				boolean isExist = false;
				for (int j = 0; j < showlist.size(); j++) {
					// In this pass the dedupe compares the candidate's getMobileNumber, not
					// getPhone, with the phones already listed.
					if (TextUtils.equals(contactslist.get(i).getMobileNumber(), showlist.get(j).getPhone())) {
						isExist = true;
					}
				}
				if (contactslist.get(i).getPhone().contains(filterNumber) && !isExist) {
					showlist.add(contactslist.get(i));
				}
			}
			contactslist = showlist;
		}
		return contactslist;
	}

	/**
	 * Keeps contacts for which containKey(key) is true, in list order; an empty key returns the
	 * input list itself.
	 */
	public static ArrayList<ContactEntity> searchContacts(ArrayList<ContactEntity> localContactsList, String key) {
		if (!TextUtils.isEmpty(key)) {
			ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
			for (ContactEntity contact : localContactsList) {
				if (contact.containKey(key)) {
					contacts.add(contact);
				}
			}
			localContactsList = contacts;
		}
		return localContactsList;
	}

	/**
	 * filterMasterNumber picks containMasterNumber over containNumber as the per-contact test; an
	 * empty number returns the input list unfiltered.
	 */
	public static ArrayList<ContactEntity> searchContactsWithNumber(ArrayList<ContactEntity> localContactsList, String number, boolean filterMasterNumber) {
		if (!TextUtils.isEmpty(number)) {
			ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
			if (filterMasterNumber) {
				for (ContactEntity contact : localContactsList) {
					if (contact.containMasterNumber(number)) {
						contacts.add(contact);
					}
				}
			} else {
				for (ContactEntity contact : localContactsList) {
					if (contact.containNumber(number)) {
						contacts.add(contact);
					}
				}
			}
			localContactsList = contacts;
		}
		return localContactsList;
	}

	/**
	 * Returns the first contact in list order whose phone matches by matchPhoneNumber, or null
	 * when none match or phone is empty.
	 */
	public static ContactEntity searchContactWithPhone(ArrayList<ContactEntity> localContactsList, String phone) {
		if (!TextUtils.isEmpty(phone)) {
			for (ContactEntity contact : localContactsList) {
				if (matchPhoneNumber(contact.getPhone(), phone)) {
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Tests each contact in order: mobile number substring, then name substring ignoring case,
	 * then initials, then per-character full pinyin. Each continue stops further checks, so a
	 * contact is added at most once. Name checks run only when the number check fails. An empty
	 * search returns the input list.
	 */
	public static ArrayList<ContactEntity> searchForContact(ArrayList<ContactEntity> localContactsList, String search_content) {
		if (!TextUtils.isEmpty(search_content)) {
			ArrayList<ContactEntity> searchList = new ArrayList<ContactEntity>(localContactsList.size());
			for (ContactEntity con : localContactsList) {
				String name = con.getName();
				String number = con.getMobileNumber();
				if (!TextUtils.isEmpty(number) && number.contains(search_content)) {
					// 匹配电话号码
					searchList.add(con);
					continue;
				} else if (!TextUtils.isEmpty(name)) {
					// 匹配名字
					if (name.toLowerCase().contains(search_content.toLowerCase())) {
						searchList.add(con);
						continue;
					}

					// 匹配简拼
					String spellJian = getJianPinYin(name);
					// Example: "张三" gives "zs", so searching "zs" or "s" matches.
					if (spellJian.toLowerCase().contains(search_content.toLowerCase())) {
						searchList.add(con);
						continue;
					}

					// 匹配全拼
					if (matchPinYin(name, search_content)) {
						searchList.add(con);
					}
				}
			}
			localContactsList = searchList;
		}
		return localContactsList;
	}

	/**
	 * True when the first pinyin reading of any single character starts with the search text,
	 * ignoring case. For "张三", "san" and "zh" match, but "zhangsan" does not, since each character
	 * is tested alone.
	 */
	public static boolean matchPinYin(String str, String search_content) {
		HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
		fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (int i = 0; i < str.length(); i++) {
				String[] pionyin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), fmt);
				// pinyin4j returns null for characters without a Chinese reading, so those are
				// skipped.
				if (pionyin != null && pionyin.length > 0) {
					if (pionyin[0].toLowerCase().startsWith(search_content.toLowerCase())) {
						return true;
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds initials from the first letter of each character's first pinyin reading, copying the
	 * character itself when it has none; spaces are kept. On a format exception, the initials
	 * built so far are returned.
	 */
	public static String getJianPinYin(String src) {
		StringBuilder pinYin = new StringBuilder();
		HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
		fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (int i = 0; i < src.length(); i++) {
				String[] pionyin = PinyinHelper.toHanyuPinyinStringArray(src.charAt(i), fmt);
				if (pionyin != null && pionyin.length > 0) {
					pinYin.append(pionyin[0].charAt(0));
				} else {
					pinYin.append(src.charAt(i));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinYin.toString();
	}

	/**
	 * Builds the sort and bucket key: spaces are removed, each Chinese character becomes its first
	 * reading followed by "_", and other characters are copied. "张三" gives "zhang_san_", "Li Lei"
	 * gives "LiLei", and null or empty input gives "".
	 */
	public static String getPinYin(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			str = str.replace(" ", "");
		}
		StringBuilder pinYin = new StringBuilder();
		HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
		fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			for (int i = 0; i < str.length(); i++) {
				String[] pionyin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), fmt);
				if (pionyin != null && pionyin.length > 0) {
					pinYin.append(pionyin[0]);
					pinYin.append("_");
				} else {
					pinYin.append(str.charAt(i));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinYin.toString();
	}

	/**
	 * Numbers match when they are equal or when one is the other prefixed with "86": "13800000000"
	 * matches "8613800000000". If either is empty, the result is false.
	 */
	public static boolean matchPhoneNumber(String storedNumber, String inputNumber) {
		if (!TextUtils.isEmpty(storedNumber) && !TextUtils.isEmpty(inputNumber)) {
			return (TextUtils.equals(storedNumber, inputNumber)
					|| TextUtils.equals(storedNumber, "86" + inputNumber)
					|| TextUtils.equals("86" + storedNumber, inputNumber));
		}
		return false;
	}

}
