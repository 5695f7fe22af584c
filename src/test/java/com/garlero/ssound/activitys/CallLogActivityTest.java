/*
 * Robolectric tests of the call-log screens. Calls are put straight into DbHelper through call(),
 * a screen is built with Robolectric, and the tests then check its lists, the intents it starts,
 * and what DbHelper and the DataLogic summary hold afterwards. Each test first stores a user id in
 * PreferencesConfig and takes its numbers from ContactsFixture.newPhone(). Deletions go through
 * the long-press dialog, and the main looper is then idled so that work posted by the delete has
 * run before the asserts.
 */
package com.garlero.ssound.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.ssound.R;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    /**
     * One timestamp is used for the whole test, so dates built in call() and dates expected in
     * asserts, such as now - 2 * 3600000, match exactly.
     */
    private final long now = System.currentTimeMillis();

    /** A call as the call screen stores it. */
    private void call(String peer, String type, long hoursAgo) {
        CallLogsEntity call = new CallLogsEntity();
        // hoursAgo is turned into milliseconds, so 2 hours ago is now - 7,200,000.
        long date = now - hoursAgo * 3600000;
        // The id is the peer followed by the date, so calls to one peer made with different
        // hoursAgo values each get their own id.
        call.setId(peer + date);
        call.setUser(peer);
        call.setPhone(peer);
        call.setName(peer);
        call.setType(type);
        call.setDate(String.valueOf(date));
        call.setTime(String.valueOf(date));
        // Type "4" calls get length 0 and every other type gets 30. The missed-call test below
        // treats type "4" as missed.
        call.setTimelongs("4".equals(type) ? 0 : 30);
        DbHelper.getInstance().putCallLog(call);
    }

    private AllCallLogsEntity summary(String peer) {
        // Looks up the DataLogic summary row whose user is peer and returns null if there is none.
        // Callers dereference the result directly, so a missing row fails the test with a
        // NullPointerException.
        for (AllCallLogsEntity row : DataLogic.getInstance().getCallLogList()) {
            if (peer.equals(row.getUser())) {
                return row;
            }
        }
        return null;
    }

    /** CallRecordActivity, the older call-record screen: nothing in the app opens it. */
    @Test
    public void dialPadFindsACallCallsAndAddsTheUnknownNumberToTheAddressBook() throws Exception {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, ContactsFixture.newPhone());
        String peer = ContactsFixture.newPhone();
        // Two calls: one to peer two hours ago, and one an hour ago to "13" followed by peer's
        // digits from the third on.
        call(peer, "3", 2);
        call("13" + peer.substring(2), "2", 1);
        CallRecordActivity activity = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        // Index 0 of the pager adapter's mViews is the list of all calls, one summary row per
        // number.
        ListView all = (ListView) ((ViewPagerAdapter) ((ViewPager) activity.findViewById(
                R.id.viewpager_calllogs_lists)).getAdapter()).mViews.get(0);
        assertEquals(2, all.getAdapter().getCount());
        // Each digit of peer is mapped to the pad button d_zero … d_nine, found by resource name
        // at run time; digit - '0' indexes this array.
        String[] keys = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char digit : peer.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier("d_" + keys[digit - '0'], "id",
                    activity.getPackageName())).performClick();
        }
        // Typing all of peer's digits narrows the list to the single row for peer.
        assertEquals(1, all.getAdapter().getCount());
        assertEquals(peer, ((AllCallLogsEntity) all.getAdapter().getItem(0)).getPhone());
        // call_ll_id starts CallActivity with the typed number in the callNumber extra.
        activity.findViewById(R.id.call_ll_id).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(peer, call.getStringExtra("callNumber"));

        // an unknown number: its row offers to add it
        assertEquals(View.VISIBLE, all.getAdapter().getView(0, null, all).findViewById(R.id.all_calllogs_add).getVisibility());
        // With the number typed, d_addcontact starts the system contact editor for a result, with
        // peer filled in as the phone.
        activity.findViewById(R.id.d_addcontact).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        assertEquals(peer, editor.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // the phone's contact editor saves 赵六 with that number and hands back his contact
        Uri saved = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Fakes what the editor hands back. One cursor holds contact 7 with a name and a has-phone
        // flag of 1, another holds peer as its only number, and both are registered on the shadow
        // content resolver for the URIs the app reads.
        RoboCursor person = new RoboCursor();
        person.setColumnNames(Arrays.asList(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER));
        person.setResults(new Object[][] {{7L, "赵六", 1}});
        RoboCursor numbers = new RoboCursor();
        numbers.setColumnNames(Arrays.asList(Phone.NUMBER));
        numbers.setResults(new Object[][] {{peer}});
        shadowOf(activity.getContentResolver()).setCursor(saved, person);
        shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, numbers);
        // Delivers RESULT_OK with the saved contact's URI, as the editor does after a save.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(saved));
        // Polls until peer's row hides its add icon, since the number now belongs to a contact.
        ContactsFixture.await(() -> all.getAdapter().getView(0, null, all)
                .findViewById(R.id.all_calllogs_add).getVisibility() == View.GONE);
    }

    @Test
    public void showsOneContactsMissedCallsAndDeletesOne() throws Exception {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, ContactsFixture.newPhone());
        String peer = ContactsFixture.newPhone();
        // Peer gets one type "2" call four hours ago and type "4" calls three, two and one hour
        // ago. Another number gets a type "4" call now.
        call(peer, "2", 4);
        call(peer, "4", 3);
        call(peer, "4", 2);
        call(peer, "4", 1);
        call(ContactsFixture.newPhone(), "4", 0);

        // Extras for the screen: type "1", with peer as both phone and uid.
        Intent intent = new Intent().putExtra("type", "1").putExtra("phone", peer).putExtra("uid", peer);
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.calllog_list);
        // Three rows are expected: peer's three type "4" calls. Neither the type "2" call nor the
        // other number's call is listed.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the newest missed call, with length 0, so its length field shows the asserted
        // text rather than a duration.
        TextView length = list.getAdapter().getView(0, null, list).findViewById(R.id.calllogs_longtime);
        assertEquals("未接通", length.getText().toString());

        // the newest missed call goes; the summary keeps the newest missed call that is left
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Confirms the delete dialog, then idles the main looper so the deletion it posts has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        AllCallLogsEntity row = summary(peer);
        assertEquals(2, row.getMissedCallLogCount());
        // Worked example: the missed calls were at now-1h, now-2h and now-3h. Deleting the newest
        // leaves 2, and the missed time moves to now - 7,200,000.
        assertEquals(String.valueOf(now - 2 * 3600000), row.getMissedTime());
    }

    @Test
    public void olderScreenDeletesItsOwnContactsCallNotTheNewerScreens() throws Exception {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, ContactsFixture.newPhone());
        String first = ContactsFixture.newPhone();
        String second = ContactsFixture.newPhone();
        call(first, "2", 2);
        call(second, "2", 1);
        // Two screens for two different numbers are built in turn, and deletes are then made
        // through the first one.
        CallLogActivity older = Robolectric.buildActivity(CallLogActivity.class, new Intent()
                .putExtra("type", "0").putExtra("phone", first).putExtra("uid", first)).setup().get();
        Robolectric.buildActivity(CallLogActivity.class, new Intent()
                .putExtra("type", "0").putExtra("phone", second).putExtra("uid", second)).setup();

        // back on the older screen the user deletes its only call
        ListView list = older.findViewById(R.id.calllog_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only first's call is gone; second's single call is still stored.
        assertEquals(0, DbHelper.getInstance().getCallLogsList(first, 0, 0).size());
        assertEquals(1, DbHelper.getInstance().getCallLogsList(second, 0, 0).size());
    }

    @Test
    public void callFromTheLogShowsTheNumberAndHangingUpClosesAndLogsIt() throws Exception {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, ContactsFixture.newPhone());
        String peer = ContactsFixture.newPhone();
        Intent intent = new Intent().putExtra("type", "1").putExtra("phone", peer).putExtra("uid", peer);
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, intent).setup().get();
        // btn_calllog_sip_call starts CallActivity, and the test builds that activity from the
        // started intent.
        log.findViewById(R.id.btn_calllog_sip_call).performClick();
        CallActivity call = Robolectric.buildActivity(CallActivity.class,
                shadowOf(log).getNextStartedActivity()).setup().get();
        assertEquals(peer, ((TextView) call.findViewById(R.id.callinfo_tv)).getText().toString());

        // Peer had no call stored before, so the count of 1 in the summary comes from this
        // hang-up.
        call.findViewById(R.id.dail_connected_end_up).performClick();
        assertTrue(call.isFinishing());
        assertEquals(1, summary(peer).getAllCallLogCount());
    }
}
