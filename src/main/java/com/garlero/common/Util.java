package com.garlero.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

public class Util {

	/**
	 * Handset model, sent as Plat_Mobile in the statistics records.
	 */
	public static String getDevID(Context context) {
		return Build.MODEL;
	}

	/**
	 * System version, sent as Plat_SysVersion in the statistics records.
	 */
	public static String getDevInfo(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * True only for a non-empty string of the digits 0-9.
	 */
	public static boolean isNumeric(String str) {
		// matches checks the whole string, so "" and null give false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * The digits of str, everything else removed.
	 */
	public static String filterUnNumber(String str) {
		// For example, "+86 138-0000" gives "861380000".
		return str == null ? null : str.replaceAll("[^0-9]", "");
	}

	/**
	 * True only for a non-empty string of the letters a-z and A-Z.
	 */
	public static boolean isLetter(String str) {
		// Only ASCII letters; accented or other scripts give false.
		return str != null && str.matches("[a-zA-Z]+");
	}

	/**
	 * The user part of a JID: "13800000000@host/res" gives "13800000000".
	 */
	public static String getXmppUser(String jid) {
		if (jid == null) {
			return null;
		}
		// The resource is cut off first, because it may itself contain '@': "a@h/x@y" gives "a".
		int slash = jid.indexOf('/');
		String user = slash >= 0 ? jid.substring(0, slash) : jid;
		int at = user.indexOf('@');
		return at >= 0 ? user.substring(0, at) : user;
	}

	/**
	 * A copy of the portrait background with text drawn centred in the given colour.
	 */
	public static Bitmap GetContactModifiedPortrait(String text, Context context,
			Bitmap background, int color) {
		// Drawing goes on a mutable copy; the background bitmap stays unchanged.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// The text is half the bitmap's height.
		paint.setTextSize(result.getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this moves the baseline down until the text's middle is at the
		// bitmap's middle.
		float y = result.getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, result.getWidth() / 2f, y, paint);
		return result;
	}

	/**
	 * A copy of the background with the overlay drawn at its centre.
	 */
	public static Bitmap DrawOverlayOnBitmap(Bitmap overlay, Bitmap background) {
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// An overlay larger than the background gets negative offsets and is clipped at the edges.
		canvas.drawBitmap(overlay, (result.getWidth() - overlay.getWidth()) / 2f,
				(result.getHeight() - overlay.getHeight()) / 2f, null);
		return result;
	}
}
