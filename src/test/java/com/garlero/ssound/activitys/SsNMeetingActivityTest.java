/*
 * Drives the meeting screen through the real UI and the app's singletons. Each test signs in a
 * fresh number, installs the address book, records DataLogic events, waits for the SDK token and
 * opens the contacts activity. startMeetingWithZhangWei picks the third list entry, confirms the
 * dialog and taps start, then drains started intents until a meeting intent or a create-failure
 * toast shows up; openMeeting builds the meeting activity from that intent. Checks read the grid
 * through members, the stored chats through callLogs, and the MeetingManager singleton, which the
 * @After hook leaves and clears so no meeting carries into the next test.
 */
package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;
import com.ixvetia.vmall.sdk.android.huawei.auth.AuthService;

import engine.ShadowNativeFunc;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Meetings end to end: the contacts tab, the meeting manager and SDK, the conference stand-in
 * (stubs/ConferenceStub.java, started by stubs/servers.sh) and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SsNMeetingActivityTest {
    /**
     * Objects carried by WHAT_MEETING_MIC events, in arrival order; the mic test checks by index,
     * so it clears this list before clicking.
     */
    private final List<Object> micReports = new ArrayList<>();
    /**
     * Every DataLogic event code seen since setup, in order; the member test polls it for
     * WHAT_MEETING_ADD_ME.
     */
    private final List<Integer> events = new ArrayList<>();
    private SsContactActivity contacts;

    @Before
    public void signedIn() throws Exception {
        // A new user number per test keeps meetings and call logs from earlier tests from matching
        // this one.
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, ContactsFixture.newPhone());
        // The add-contact list is static and outlives a test, so it is emptied before the address
        // book is installed.
        DataLogic.getAddContactList().clear();
        ContactsFixture.installAddressBook();
        // The listener is added to the shared DataLogic singleton on every setup, but it writes to
        // this instance's lists, so each test starts with empty lists.
        DataLogic.getInstance().addListener((sender, what, obj) -> {
            events.add(what);
            if (what == DataLogic.WHAT_MEETING_MIC) micReports.add(obj);
        });
        // The SDK's token, fetched at the app's start.
        await(() -> AuthService.getAuthServiceInstance().getToken().getAccessToken() != null);
        // setup() runs create, start and resume, so the pager and the start button exist before
        // any test touches them.
        contacts = Robolectric.buildActivity(SsContactActivity.class).setup().get();
    }

    @After
    public void leaveAnyMeeting() {
        // Runs after every test, passed or failed; clearing the conference id also matters because
        // later creations wait for a non-empty id.
        MeetingManager.getMeetingManager().MeetingLeave(false);
        MeetingManager.getMeetingManager().setConfId(null);
    }

    /** Picks 张伟 in the address list and taps start; returns what the contacts tab started. */
    private Intent startMeetingWithZhangWei() throws Exception {
        final ViewPager pager = contacts.findViewById(R.id.viewpager_contact_lists);
        // Waits for the first page to be a list with exactly three rows; row 2 clicked below is
        // the last of them.
        await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getAdapter().getCount() == 3);
        ListView list = (ListView) pager.getChildAt(0);
        // performItemClick needs a row view, so getView builds one for position 2, which is passed
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The pick is confirmed through the OK button of the most recent dialog before start is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
        contacts.findViewById(R.id.start_meeting_btn).performClick();
        final Intent[] started = new Intent[1];
        await(() -> {
            // Drains every intent started so far and keeps the last one aimed at the meeting
            // screen; intents for other activities are skipped.
            for (Intent i; (i = shadowOf(contacts).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(SsNMeetingActivity.class.getName())) started[0] = i;
            }
            // The wait ends on either outcome, and in the toast case started[0] stays null, which
            // the refused-create test relies on.
            return started[0] != null || ShadowToast.getLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith("创建会议失败");
        });
        return started[0];
    }

    private SsNMeetingActivity openMeeting() throws Exception {
        Intent intent = startMeetingWithZhangWei();
        assertNotNull(intent);
        // The activity is built from the contacts tab's own intent, so it receives the extras the
        // app passes.
        return Robolectric.buildActivity(SsNMeetingActivity.class, intent).setup().get();
    }

    /** The grid's members as "name:state", the add tile left out. */
    private static String members(SsNMeetingActivity meeting) {
        GridView grid = meeting.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        StringBuilder out = new StringBuilder();
        // Renders every adapter position with a fresh view; a cell whose name is empty is the add
        // tile and is left out.
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            String name = ((TextView) cell.findViewById(R.id.gridview_tv_name)).getText().toString();
            if (!name.isEmpty()) {
                out.append(name).append(':')
                        .append(((TextView) cell.findViewById(R.id.gridview_tv_status)).getText()).append(' ');
            }
        }
        // trim drops the trailing space, so a single member reads "张伟:连接中" with no separator after
        // it.
        return out.toString().trim();
    }

    private static int callLogs(String meetingId) {
        int n = 0;
        // Calling equals on the argument means rows without a meeting id never count and never
        // throw.
        for (FrsChatEntity row : DbHelper.getInstance().getChatFromMessageList()) {
            if (meetingId.equals(row.getMeetingId())) n++;
        }
        return n;
    }

    @Test
    public void createFromContactsTabShowsInviteesAndWhoJoinsOrLeaves() throws Exception {
        final SsNMeetingActivity meeting = openMeeting();
        assertEquals(1, meeting.mode);
        assertTrue(MeetingManager.getMeetingManager().isOnMeeting());
        // Right after creation the invitee has not joined, so the grid shows only that member, in
        // the first state.
        assertEquals("张伟:连接中", members(meeting));

        // The engine shadow joins as a peer under the invitee's number, and closing the returned
        // handle makes it leave; the grid must follow both changes.
        Closeable zhangWei = ShadowNativeFunc.joinAsPeer(ContactsFixture.ZHANG_WEI);
        await(() -> members(meeting).equals("张伟:已连接"));
        zhangWei.close();
        await(() -> members(meeting).equals("张伟:连接中"));
    }

    @Test
    public void micOffThenOnGoesThroughTheEngine() throws Exception {
        SsNMeetingActivity meeting = openMeeting();
        TextView label = meeting.findViewById(R.id.tv_microphone);
        // The engine reports the mic on once the meeting runs; that report is cleared, so the list
        // then holds only the two toggles below.
        await(() -> micReports.contains(Boolean.TRUE));
        micReports.clear();

        meeting.findViewById(R.id.ll_microphone).performClick();
        // The label changes as soon as the click runs, while the engine's report comes later,
        // hence an assert first and then an await.
        assertEquals("麦克风已关闭", label.getText().toString());
        await(() -> micReports.contains(Boolean.FALSE));
        meeting.findViewById(R.id.ll_microphone).performClick();
        assertEquals("麦克风已打开", label.getText().toString());
        // Exactly two reports, the second TRUE: off and then on, with no extra report in between.
        await(() -> micReports.size() == 2 && micReports.get(1) == Boolean.TRUE);
    }

    @Test
    public void endAsHostClosesTheScreenOnTheEnginesEndLogsItAndGivesTheEarpieceBack() throws Exception {
        ActivityController<SsNMeetingActivity> controller =
                Robolectric.buildActivity(SsNMeetingActivity.class, startMeetingWithZhangWei()).setup();
        final SsNMeetingActivity meeting = controller.get();
        // Read before the meeting ends, because leaving and the @After hook both clear it.
        String meetingId = MeetingManager.getMeetingManager().getConfId();
        AudioManager audio = meeting.getSystemService(AudioManager.class);
        // Call-stream volume before the earpiece is toggled; after ending, the stream must be
        // unmuted and back at this value.
        int callVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        meeting.findViewById(R.id.ll_earpiece).performClick();
        meeting.findViewById(R.id.meeting_btn_stop).performClick();
        await(meeting::isFinishing);
        // Driving the lifecycle to destroy runs the activity's teardown before the call log and
        // audio state are checked.
        controller.pause().stop().destroy();
        // Exactly one row for this meeting id: ending as host must not write the log twice.
        assertEquals(1, callLogs(meetingId));
        assertFalse(MeetingManager.getMeetingManager().isOnMeeting());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
        assertEquals(callVolume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void leavingAsMemberWritesOneCallLog() throws Exception {
        // Joining a meeting as an invited member, as the contacts tab's invitation drawer does.
        MeetingManager manager = MeetingManager.getMeetingManager();
        // Creates the meeting directly, then setCreateOrAdd(false) makes MeetingAdd join the own
        // number as a member instead of creating.
        manager.MeetingCreate();
        await(() -> !android.text.TextUtils.isEmpty(manager.getConfId()));
        String meetingId = manager.getConfId();
        manager.setCreateOrAdd(false);
        manager.MeetingAdd(PreferencesConfig.getUserNumber());
        // WHAT_MEETING_ADD_ME confirms the join before the screen is opened with key 2.
        await(() -> events.contains(DataLogic.WHAT_MEETING_ADD_ME));
        Intent intent = new Intent(contacts, SsNMeetingActivity.class).putExtra("key", 2)
                .putExtra("callnumber", PreferencesConfig.getUserNumber())
                .putExtra("phonelist", ContactsFixture.ZHANG_WEI);
        final ActivityController<SsNMeetingActivity> controller =
                Robolectric.buildActivity(SsNMeetingActivity.class, intent).setup();

        controller.get().findViewById(R.id.meeting_btn_stop).performClick();
        await(() -> controller.get().isFinishing());
        // Leaving as a member must also leave exactly one row for the meeting.
        assertEquals(1, callLogs(meetingId));
    }

    @Test
    public void eachMeetingGetsItsOwnHostKeyAndTheTokenStaysOutOfTheLog() throws Exception {
        MeetingManager manager = MeetingManager.getMeetingManager();
        String token = AuthService.getAuthServiceInstance().getToken().getAccessToken();
        ShadowLog.clear();
        String[] hostKeys = new String[2];
        for (int i = 0; i < 2; i++) {
            // Clearing the id first makes the await below see the new meeting's id rather than the
            // previous one.
            manager.setConfId(null);
            manager.MeetingCreate();
            await(() -> !android.text.TextUtils.isEmpty(manager.getConfId()));
            // Requests this meeting's parameters with the SDK token and keeps the host_key of the
            // JSON answer, one per meeting.
            try (InputStream in = new URL("https://imax.vmall.com/conference/manage/params?conf_id="
                    + manager.getConfId() + "&imax_token=" + token).openStream()) {
                hostKeys[i] = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("host_key");
            }
        }
        assertNotEquals(hostKeys[0], hostKeys[1]);
        // The token was used in the URLs above, but no log message written since ShadowLog.clear
        // may contain it; the message is the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    @Test
    public void refusedCreateShowsTheErrorAndNoMeeting() throws Exception {
        String token = AuthService.getAuthServiceInstance().getToken().getAccessToken();
        // Swaps in a token the service did not issue so creation is refused; finally restores the
        // real one for the other tests.
        AuthService.getAuthServiceInstance().getToken().setAccessToken("not-issued");
        try {
            // null means the wait ended on the failure toast rather than on a started meeting.
            assertNull(startMeetingWithZhangWei());
            assertEquals("创建会议失败: invalid imax_token", ShadowToast.getTextOfLatestToast());
            assertFalse(MeetingManager.getMeetingManager().isOnMeeting());
        } finally {
            AuthService.getAuthServiceInstance().getToken().setAccessToken(token);
        }
    }
}
