/*
 * Static helpers used by the screens. Notifications use one channel and two fixed ids, so a new
 * status notification replaces the previous status one, and a new message notification replaces
 * the previous message one. writeImageToFile and getPortraitUsePhone meet at the path that
 * portraitFile builds, "portrait/<user>.img" under the app's files. roundCorners and toGrayImage
 * draw into new bitmaps. The date helpers use the device's default time zone through
 * SimpleDateFormat and Calendar.
 */
package com.garlero.common;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.activitys.CallActivity;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.xmpp.XmppConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the screens: notifications, dialogs, dates, phone numbers, files and
 * portrait bitmaps.
 */
public class PublicUtil {
	/** Set while a new-message notification waits for the app to come to the front. */
	public static boolean HAS_MSG_NOTIFICATION = false;

	/**
	 * On Android 8 and later showNotification creates this channel on every call; creating a
	 * channel that already exists is allowed.
	 */
	private static final String CHANNEL_ID = "ssound";
	/**
	 * In showNotification the status notification is ongoing, and the message notification is
	 * removed when tapped.
	 */
	private static final int NOTIFY_STATUS = 1;
	private static final int NOTIFY_MESSAGE = 2;
	/**
	 * 1024 * 1024 = 1,048,576 bytes; below this getSDCardStatus reports 2.
	 */
	private static final long MIN_FREE_BYTES = 1024 * 1024;

	/**
	 * type 0: the online/offline status, after the XMPP state; 1: a new message while in the
	 * background; 5: the app is logging in. A null context uses the application.
	 */
	public static void showNotification(Context context, int type) {
		Context ctx = context == null ? SsoundApplication.getApplication() : context
				.getApplicationContext();
		// Type 5 and the XMPP branches that do not override them keep these defaults: the status
		// id and the offline icon.
		int id = NOTIFY_STATUS;
		int icon = R.drawable.notify_offline;
		int text;
		// Type 1 has its own id, so it does not replace the status notification.
		if (type == 1) {
			HAS_MSG_NOTIFICATION = true;
			id = NOTIFY_MESSAGE;
			icon = R.drawable.notify_online;
			text = R.string.notify_new_message;
		} else if (type == 5) {
			text = R.string.ucalling_is_logining;
		} else {
			// Every type other than 1 and 5 reaches here, not only 0; any XMPP state besides
			// available and registering shows the away text.
			switch (XmppConfiguration.getXmppStatus()) {
			case XmppConfiguration.XMPP_STATUS_AVAILABLE:
				icon = R.drawable.notify_online;
				text = R.string.status_xmpp_available;
				break;
			case XmppConfiguration.XMPP_STATUS_REG:
				text = R.string.status_xmpp_reg;
				break;
			default:
				text = R.string.status_xmpp_away;
				break;
			}
		}
		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8 (API 26) a notification needs a channel to be shown; older versions use
		// the builder without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		// Ongoing keeps the status notification from being swiped away; auto-cancel removes the
		// message notification once it is tapped.
		builder.setSmallIcon(icon).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(ctx.getString(text)).setOngoing(id == NOTIFY_STATUS)
				.setAutoCancel(id == NOTIFY_MESSAGE);
		// Tapping opens the app's launcher activity; if the package has none, the notification has
		// no tap action.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (launch != null) {
			// From Android 12 every PendingIntent must state whether it is mutable.
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch,
					PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id, builder.build());
	}

	/**
	 * Cancels both the status and the message notification, along with any other notification this
	 * app posted.
	 */
	public static void clearAllNotification() {
		NotificationManager manager = (NotificationManager) SsoundApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * TextUtils.equals lets a null value match a null item; the array itself must not be null.
	 */
	public static boolean inSet(String value, String[] set) {
		for (String item : set) {
			if (TextUtils.equals(item, value)) {
				return true;
			}
		}
		return false;
	}

	public static boolean inSet(int value, int[] set) {
		for (int item : set) {
			if (item == value) {
				return true;
			}
		}
		return false;
	}

	public static void jump2NetworkSetting(Context context) {
		context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showTextDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.sure, null).show();
	}

	/**
	 * create returns null for a resource that cannot be played, and then nothing plays; otherwise
	 * the player releases itself when playback ends.
	 */
	public static void playSystemAudio(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * A free call through the app's own call screen.
	 */
	public static void CallPhone(Context context, String number) {
		CallActivity.showCallView(context, CallActivity.CALLTYPE_OUT, null, number);
	}

	/**
	 * Only the READY state counts; an absent, locked or PIN-protected card gives false.
	 */
	public static boolean isSimCard() {
		TelephonyManager tm = (TelephonyManager) SsoundApplication.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 0: no SD card; 1: ready; 2: less than 1 MB free.
	 */
	public static int getSDCardStatus() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() < MIN_FREE_BYTES ? 2 : 1;
	}

	/**
	 * The folder for recorded voice messages on the SD card.
	 */
	public static File getAudioDirFile() {
		// getExternalFilesDir returns null when shared storage is unavailable, so callers may
		// receive null.
		return SsoundApplication.getApplication().getExternalFilesDir("audio");
	}

	/**
	 * A file-name suffix from a time, e.g. "20240131235959".
	 */
	public static String getTimeSuffix(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}

	/**
	 * Seconds as "hh:mm:ss", e.g. 3725 gives "01:02:05".
	 */
	public static String getCallTime(int seconds) {
		// Hours do not wrap at 24: 90000 seconds gives 25, 0 and 0, that is "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60,
				seconds % 60);
	}

	public static String formatterDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String formatterTime(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * Calendar days between the two times, either order: 0 the same day, 1 the day before or
	 * after.
	 */
	public static int calculateMessagesDate(long time1, long time2) {
		// Both times are first moved to local midnight, so 23:59 and 00:01 on the next day differ
		// by 1. Rounding absorbs daylight-saving days: a 23-hour day gives 82800000 / 86400000 =
		// 0.958, which rounds to 1.
		long days = Math.round((startOfDay(time1) - startOfDay(time2)) / 86400000.0);
		return (int) Math.abs(days);
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The plain mobile number: drops "+", the "950130" account prefix and a leading "86" on a
	 * 13-digit number.
	 */
	public static String dealWithPrefix(String phone) {
		if (phone == null) {
			return null;
		}
		// Example: "+8613800000000" loses the "+", leaving 13 digits that begin with 86, and
		// becomes "13800000000"; "95013013800000000" loses its 6-character prefix and becomes
		// "13800000000". The 86 rule needs exactly 13 digits, so other numbers that begin with 86
		// are kept.
		String number = phone.replace("+", "");
		if (number.startsWith("950130")) {
			number = number.substring(6);
		}
		if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		return number;
	}

	/**
	 * 0: a number; 1: empty; 2: not only digits.
	 */
	public static int checkNum(String phone) {
		// Whitespace alone counts as empty; " 123 " gives 0 because the trimmed text is the one
		// tested.
		if (TextUtils.isEmpty(phone) || phone.trim().length() == 0) {
			return 1;
		}
		return Util.isNumeric(phone.trim()) ? 0 : 2;
	}

	/**
	 * The own portrait saved by the settings screen, or null.
	 */
	public static Bitmap getUserPortrait() {
		// A stored path whose file is missing or not an image still ends in null, through
		// decodeFile.
		String path = PreferencesConfig.getString(PreferencesConfig.CONFIG_USER_PORTRAIT_URI, null);
		return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * The portrait that writeImageToFile stored for this user, or null.
	 */
	public static Bitmap getPortraitUsePhone(String user) {
		File file = portraitFile(user);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * The address-book photo of the contact with this number, or null.
	 */
	public static Bitmap getPhoto20Plus(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		// Uri.encode keeps characters such as "+" or spaces in the number from breaking the lookup
		// path; only the first matching contact is used.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		long contactId;
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The cursor is closed before the photo is opened, and on every path, including the
			// early return.
			contactId = cursor.getLong(0);
		} finally {
			cursor.close();
		}
		// This two-argument form returns the contact's thumbnail photo, or null when the contact
		// has none.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Divisor 8: the radius is an eighth of the shorter side, e.g. 16 px on a 128x160 bitmap.
		return roundCorners(bitmap, 8);
	}

	/**
	 * The bitmap cut to a circle.
	 */
	public static Bitmap getRoundedCornerBitmap2(Bitmap bitmap) {
		// Divisor 2: the radius is half the shorter side, so a square bitmap becomes a full
		// circle.
		return roundCorners(bitmap, 2);
	}

	private static Bitmap roundCorners(Bitmap bitmap, int sizeDivisor) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / (float) sizeDivisor;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps bitmap pixels only where the rounded shape was already drawn, so the shape
		// must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The picture at uri, scaled down to at most 160 pixels a side; null if unreadable.
	 */
	public static Bitmap compressImage(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is then closed and opened again,
			// because that pass has used it up.
			options.inJustDecodeBounds = true;
			in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			closeQuietly(in);
			int sample = 1;
			// The sample doubles until both sides fit within 160: for 1000x600 it goes 1, 2, 4, 8,
			// giving 125x75. A failed bounds read leaves both sides at -1 and the sample at 1.
			while (options.outWidth / sample > 160 || options.outHeight / sample > 160) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = cr.openInputStream(uri);
			// decodeStream returns null rather than throwing when the content is not an image.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap bytes2Bitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size, such as colour drawables, report -1; the clamp to 1
		// keeps createBitmap from getting a size below 1. The drawable's bounds are changed as a
		// side effect.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Saves a portrait under the user's name (read back by getPortraitUsePhone); null on
	 * failure.
	 */
	public static File writeImageToFile(byte[] data, String name) {
		if (data == null) {
			return null;
		}
		File file = portraitFile(name);
		// Creates the portrait folder on first use; FileOutputStream overwrites an existing
		// portrait.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The user string goes into the file name unchanged, so the writer and the reader must pass
	 * the same form of the user.
	 */
	private static File portraitFile(String user) {
		return new File(new File(SsoundApplication.getApplication().getFilesDir(), "portrait"),
				user + ".img");
	}

	/**
	 * The drawable drawn in grey (it is mutated, so shared resource drawables stay coloured).
	 */
	public static Drawable ImageGrey(Drawable drawable) {
		// mutate gives the drawable its own state, so the filter does not reach other drawables
		// loaded from the same resource; the drawable passed in is the one returned.
		Drawable grey = drawable.mutate();
		grey.setColorFilter(greyFilter());
		return grey;
	}

	public static Bitmap toGrayImage(Bitmap bitmap) {
		Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(greyFilter());
		new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
		return grey;
	}

	/**
	 * Saturation 0 turns each pixel into its grey level and keeps its alpha.
	 */
	private static ColorMatrixColorFilter greyFilter() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return new ColorMatrixColorFilter(matrix);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
