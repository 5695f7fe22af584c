/*
 * Checks the meeting-history tab against the web service started by stubs/servers.sh. Each test
 * stores a meeting record the way a meeting screen does, in DbHelper and then by a DataLogic
 * message, and waits through ContactsFixture.await, which runs the main looper, until the list
 * shows it and the stored upload mark equals the record's date. It then removes the record by long
 * press and the dialog's OK, or through the main screen's menu. It checks the list, DataLogic's
 * list and a second delete on the web service. One test opens a record that has no members.
 */
package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.common.EncryptUtil;
import com.garlero.ssound.AppHost;
import com.garlero.ssound.R;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.ssound.xml.ResponeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The meeting-history tab against the web-service stand-in (bash stubs/servers.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class FrsCallLogActivityTest {

    /** What a meeting screen stores and tells when the user's meeting ends. */
    private static FrsChatEntity meetingRecord(String user, long start, String members) {
        // The id and the date are both String.valueOf(start), and the meeting id and password are
        // both "conf" + start. The tests later look for this date as the upload mark and send
        // "conf" + start with this date in a second delete.
        FrsChatEntity record = new FrsChatEntity(start);
        record.setId(String.valueOf(start));
        record.setPhone(user);
        record.setUser(user);
        record.setType("0");
        record.setDate(String.valueOf(start));
        record.setTimelongs(75);
        record.setMeetingId("conf" + start);
        record.setContent("会议记录");
        record.setMeetingName("普通会话");
        record.setMeetingPwd("conf" + start);
        record.setPhoneList(members);
        // The record goes into the database before DataLogic is told, so the tab and the upload
        // both see a stored record.
        DbHelper.getInstance().putMessage(record);
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_ADD_CALL_LOG_ADAPTER, record);
        return record;
    }

    /** The tab's list, opened for a new user. */
    private static ListView newUsersTab(String user) {
        // Both keys are set before setup(), so the activity built next starts as this user. The
        // fresh random number keeps other users' records out of the list.
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, user);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, user);
        FrsCallLogActivity activity = Robolectric.buildActivity(FrsCallLogActivity.class).setup().get();
        return activity.findViewById(R.id.frs_calllog_list);
    }

    @Test
    public void meetingRecordIsShownSyncedAndDeletedHereAndOnTheWebService() throws Exception {
        String user = ContactsFixture.newPhone();
        final ListView list = newUsersTab(user);
        // A new user's tab starts with no rows, so the next wait can only end on this test's
        // record.
        assertEquals(0, list.getAdapter().getCount());

        // The start is one hour back, for example now minus 3600000 ms.
        long start = System.currentTimeMillis() - 3600000;
        meetingRecord(user, start, user + "," + ContactsFixture.LI_NA);
        // Each try runs the looper for 50 ms, with up to 500 tries before the test fails.
        await(() -> list.getAdapter().getCount() == 1);
        TextView subject = list.getAdapter().getView(0, null, list).findViewById(R.id.frs_calllog_name_text);
        assertEquals("主题:  普通会话", subject.getText().toString());
        // synchronised with the web service (235): the upload mark is the record's date
        await(() -> String.valueOf(start).equals(PreferencesConfig.getUpLoadCallLogsTime()));

        // A long press on row 0 opens the warning dialog, and its OK confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        // The row must also be gone from DataLogic's list, not only from the adapter.
        assertTrue(DataLogic.getInstance().getFrsCallLogList().isEmpty());
        // gone on the web service too: nothing is left there to delete
        String again = PanInterfaceController.getInstance().sendDeleteCallLogReportInterface(
                user, "conf" + start, String.valueOf(start));
        // The answer text is passed as the assert's message, so a failure shows what the web
        // service said.
        assertTrue(again, new ResponeResult(again).getRsp().getDesc().contains("共0条"));
    }

    @Test
    public void deleteAnswerRemovesTheConfirmedRowThoughAnotherWasPressedSince() throws Exception {
        String user = ContactsFixture.newPhone();
        final ListView list = newUsersTab(user);
        // The two records are one hour apart (start and start + 3600000), so they have different
        // dates and ids.
        long start = System.currentTimeMillis() - 7200000;
        meetingRecord(user, start, user);
        await(() -> list.getAdapter().getCount() == 1);
        meetingRecord(user, start + 3600000, user);
        // This waits until the later date is the upload mark, so both records are synced before
        // any delete is sent.
        await(() -> list.getAdapter().getCount() == 2
                && String.valueOf(start + 3600000).equals(PreferencesConfig.getUpLoadCallLogsTime()));
        // Row 0 is captured before the presses and compared later by id.
        FrsCallLogsEntity confirmed = (FrsCallLogsEntity) list.getAdapter().getItem(0);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
        // before the web service answers, the user presses the other row and thinks better of it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // The second dialog is cancelled. The one remaining row, not being row 0, shows that the
        // delete went to the row confirmed first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_cancel).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertNotEquals(confirmed.getId(), ((FrsCallLogsEntity) list.getAdapter().getItem(0)).getId());
        assertNotEquals(confirmed.getId(), DataLogic.getInstance().getFrsCallLogList().get(0).getId());
    }

    @Test
    public void recordWithoutMembersOpensTheMeetingScreenWithNone() throws Exception {
        String user = ContactsFixture.newPhone();
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, user);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, user);
        FrsCallLogActivity activity = Robolectric.buildActivity(FrsCallLogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.frs_calllog_list);
        // An empty contact is put into DataLogic's add-contact list first. The last assert shows
        // that opening a record with no members leaves that list empty.
        DataLogic.addItemToContactList(new ContactEntity());
        meetingRecord(user, System.currentTimeMillis(), "");
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(FrsMeetingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataLogic.getAddContactList().isEmpty());
    }

    @Test
    public void clearAllFromTheMainScreensMenuOnTheCallLogTab() throws Exception {
        AppHost host = new AppHost();
        String user = AppHost.newPhone();
        // This sets up a saved login, with the password stored as the upper-case MD5 of what
        // AppHost.register returns, so launch leads to SsoundActivity.
        PreferencesConfig.putBoolean("user_first_use", false);
        PreferencesConfig.putString("user_number", user);
        PreferencesConfig.putString("user_password_md5", EncryptUtil.MD5(AppHost.register(user)).toUpperCase());
        try {
            host.launch();
            host.until(() -> host.top() instanceof SsoundActivity);
            host.click("iv_navigationbar_calllog");
            host.until(() -> host.current() instanceof FrsCallLogActivity);
            ListView list = (ListView) host.find("frs_calllog_list");
            long start = System.currentTimeMillis() - 3600000;
            meetingRecord(user, start, user + "," + ContactsFixture.LI_NA);
            host.until(() -> list.getCount() == 1
                    && String.valueOf(start).equals(PreferencesConfig.getUpLoadCallLogsTime()));

            // the menu key: the main screen's window builds its menu and the user taps the item
            Menu menu = new RoboMenu(host.top());
            // The menu is built and prepared as on a menu key press. The prepare must return true,
            // or the menu would not be shown.
            host.top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            assertTrue(host.top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
            assertEquals(host.top().getString(R.string.menu_clear_calllog_list), menu.getItem(0).getTitle());
            // Choosing the first item, the clear-call-log entry, must empty the tab and
            // DataLogic's list.
            host.top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
            host.until(() -> list.getCount() == 0);
            assertTrue(DataLogic.getInstance().getFrsCallLogList().isEmpty());
            String again = PanInterfaceController.getInstance().sendDeleteCallLogReportInterface(
                    user, "conf" + start, String.valueOf(start));
            assertTrue(again, new ResponeResult(again).getRsp().getDesc().contains("共0条"));
        } finally {
            // The host is closed even when an assert fails.
            host.close();
        }
    }
}
