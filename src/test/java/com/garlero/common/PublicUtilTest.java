/*
 * Tests PublicUtil's date, phone-number, notification, portrait and SD-card helpers under
 * Robolectric, whose shadows fake the notification manager, external storage state and file-system
 * statistics. Dates are built in the default time zone, and the counts checked are calendar days,
 * not elapsed 24-hour spans.
 */
package com.garlero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.xmpp.XmppConfiguration;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilTest {

    /**
     * Month is 1-based here and shifted to Calendar's 0-based month; clear() first zeroes seconds
     * and milliseconds so the values are exact.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** Chat, session and call-log lists label "today"/"yesterday" and split days by this count. */
    @Test
    public void messagesDateCountsCalendarDaysInEitherOrder() {
        // The two times are only twenty minutes apart but fall on different days and years.
        long lateYesterday = at(2023, 12, 31, 23, 50);
        long earlyToday = at(2024, 1, 1, 0, 10);
        // 0:10 and 23:59 are almost a day apart yet count as 0 because they share a date.
        assertEquals(0, PublicUtil.calculateMessagesDate(earlyToday, at(2024, 1, 1, 23, 59)));
        assertEquals(1, PublicUtil.calculateMessagesDate(earlyToday, lateYesterday));
        // Swapping the arguments gives the same count, so the order of the two times does not
        // matter.
        assertEquals(1, PublicUtil.calculateMessagesDate(lateYesterday, earlyToday));
        // From Dec 31 to Feb 1 is 1 day to Jan 1 plus 31 more, giving 32.
        assertEquals(32, PublicUtil.calculateMessagesDate(at(2024, 2, 1, 9, 0), lateYesterday));
        assertEquals("2023-12-31 23:50", PublicUtil.formatterDate(lateYesterday) + " "
                + PublicUtil.formatterTime(lateYesterday));
        // 3725 s is 1 h (3600), 2 min (120) and 5 s, each padded to two digits.
        assertEquals("01:02:05", PublicUtil.getCallTime(3725));
    }

    @Test
    public void phoneNumbersLoseTheirPrefixes() {
        // Both leading prefixes are stripped, leaving the same eleven digits.
        assertEquals("13800000000", PublicUtil.dealWithPrefix("+8613800000000"));
        assertEquals("13800000000", PublicUtil.dealWithPrefix("95013013800000000"));
        // A blank string gives 1 and a valid number gives 0.
        assertEquals(1, PublicUtil.checkNum(" "));
        assertEquals(0, PublicUtil.checkNum("13800000000"));
        assertTrue(PublicUtil.inSet(4, new int[] { 4, 5 }));
        assertFalse(PublicUtil.inSet("a.B", new String[] { "a.C" }));
    }

    @Test
    public void notificationFollowsXmppStateAndNewMessages() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        XmppConfiguration.setXmppStatus(XmppConfiguration.XMPP_STATUS_AVAILABLE);
        // The status notice is posted while the status is available; it is changed to away only
        // afterwards, so the text must still be the available one and the count stays one.
        PublicUtil.showNotification(null, 0);
        XmppConfiguration.setXmppStatus(XmppConfiguration.XMPP_STATUS_AWAY);
        assertEquals(1, shadowOf(nm).size());
        Notification status = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.status_xmpp_available),
                shadowOf(status).getContentText().toString());

        // The flag is reset first so the next assertion proves that a call with 1 sets it; that
        // notice is added beside the status one, making two.
        PublicUtil.HAS_MSG_NOTIFICATION = false;
        PublicUtil.showNotification(context, 1);
        assertTrue(PublicUtil.HAS_MSG_NOTIFICATION);
        assertEquals(2, shadowOf(nm).size());
        PublicUtil.clearAllNotification();
        assertEquals(0, shadowOf(nm).size());
    }

    /** The settings screen saves the own portrait; contacts' portraits are read back by user. */
    @Test
    public void savedPortraitsReadBack() {
        // A number made unique by nanoTime keeps files from earlier runs out; user plus "0" has no
        // file, hence null.
        String user = "139" + System.nanoTime() % 100000000;
        // A 4 by 3 bitmap lets the width and height checks tell the two sizes apart.
        byte[] png = PublicUtil.Bitmap2Bytes(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        File file = PublicUtil.writeImageToFile(png, user);
        assertEquals(4, PublicUtil.getPortraitUsePhone(user).getWidth());
        assertNull(PublicUtil.getPortraitUsePhone(user + "0"));
        // The own portrait is read back through the file path kept in preferences.
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_PORTRAIT_URI, file.getPath());
        assertEquals(3, PublicUtil.getUserPortrait().getHeight());
        assertNull(PublicUtil.writeImageToFile(null, user));
    }

    /** Voice messages record only with a mounted SD card that has room. */
    @Test
    public void sdCardStatus() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, PublicUtil.getSDCardStatus());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = Environment.getExternalStorageDirectory().getPath();
        // 100000 blocks with only 100 free and available gives 2; with 50000 free below it gives
        // 1, and a removed card gives 0.
        ShadowStatFs.registerStats(path, 100000, 100, 100);
        assertEquals(2, PublicUtil.getSDCardStatus());
        ShadowStatFs.registerStats(path, 100000, 50000, 50000);
        assertEquals(1, PublicUtil.getSDCardStatus());
    }
}
