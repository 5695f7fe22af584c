/*
 * Runs meeting-invitation flows end to end between the app and a second XMPP account driven
 * directly through smack. Before each test two accounts are created and made mutual roster
 * contacts, the app signs in as one of them, the address book is installed and the contacts tab is
 * built. The friend's connection stays open so that tests can read invitations through a
 * PacketCollector, and invitation() parses a received message body into FrsMeetingContent. Screens
 * are built by hand with Robolectric.buildActivity from the intents that started() drains from the
 * previous screen. The tests check the conference service's create log and the invitation's id and
 * name, joining from the drawer, and invites sent while a meeting runs. After each test the
 * meeting is left, its id cleared, the friend disconnected and the user signed out.
 */
package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garlero.meeting.MeetingManager;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.content.FrsMeetingContent;
import com.garlero.xmpp.content.FrsParseMeetingContentXml;
import com.garlero.xmpp.content.MessageContent;
import com.ixvetia.vmall.sdk.android.huawei.auth.AuthService;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meetings with invitations: the user is signed in to prosody and has one friend, played by a
 * plain smack connection; stand-ins as in SsNMeetingActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingInvitationTest {
    /**
     * Serves as the server host, the service name and the domain part of every JID built by jid().
     */
    private static final String HOST = XmppConfiguration.XMPP_HOST;
    /**
     * One password for every account, so that newAccount and ContactsFixture.signInTheApp sign in
     * with the same credentials.
     */
    private static final String PASSWORD = "MEETTEST";
    private String me;
    private String friend;
    private XMPPConnection friendConnection;
    private SsContactActivity contacts;

    @Before
    public void signedInWithAFriend() throws Exception {
        // Signing out first means the test starts with no user signed in, whatever the previous
        // test left behind.
        SsoundApplication.getApplication().onUserLogout();
        me = ContactsFixture.newPhone();
        friend = ContactsFixture.newPhone();
        final XMPPConnection mine = newAccount(me);
        friendConnection = newAccount(friend);
        // Each side adds the other; the wait below ends only when the subscription is mutual
        // (ItemType.both), so the app later sees the friend as a full contact.
        mine.getRoster().createEntry(jid(friend), friend, null);
        friendConnection.getRoster().createEntry(jid(me), me, null);
        await(() -> {
            RosterEntry entry = mine.getRoster().getEntry(jid(friend));
            return entry != null && entry.getType() == RosterPacket.ItemType.both;
        });
        // The helper connection for me is closed before the app signs in as the same user.
        mine.disconnect();

        ContactsFixture.signInTheApp(me, PASSWORD);
        // The pick list is a static shared with other tests and screens, so it is emptied before
        // the address book is installed.
        DataLogic.getAddContactList().clear();
        ContactsFixture.installAddressBook();
        // Setup is ready once the auth token is present and exactly one XMPP buddy, the friend,
        // has been loaded.
        await(() -> AuthService.getAuthServiceInstance().getToken().getAccessToken() != null
                && DataLogic.getInstance().getXmppList().size() == 1);
        contacts = Robolectric.buildActivity(SsContactActivity.class).setup().get();
    }

    @After
    public void leaveAndSignOut() {
        // The meeting is left before the conference id is cleared, and the app is signed out last,
        // after the friend's connection is closed.
        MeetingManager.getMeetingManager().MeetingLeave(false);
        MeetingManager.getMeetingManager().setConfId(null);
        friendConnection.disconnect();
        SsoundApplication.getApplication().onUserLogout();
    }

    private static String jid(String user) {
        return user + "@" + HOST;
    }

    /** A new account, signed in on a plain smack connection. */
    private static XMPPConnection newAccount(String user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, XmppConfiguration.XMPP_PORT, HOST);
        // Security is disabled, and reconnection is off so that disconnect in teardown ends the
        // connection for good.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.getAccountManager().createAccount(user, PASSWORD);
        // A resource made from nanoTime keeps two connections of the same user, such as this
        // helper and the app, from sharing one resource name.
        connection.login(user, PASSWORD, "test" + System.nanoTime());
        return connection;
    }

    /** The last screen of the given class that the activity started. */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // The one-slot array lets the lambda set the result; each pass drains every recorded start
        // intent and keeps the last one whose class matches, so any unmatched intents are consumed
        // and lost.
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static FrsMeetingContent invitation(PacketCollector inbox) {
        // Waits up to 10 000 ms for the next message; a null result fails the test with "no
        // invitation" before the body is parsed.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("no invitation", got);
        return new FrsParseMeetingContentXml(got.getBody()).getContentXml();
    }

    @Test
    public void subjectSetOnTheMeetingScreenFromContactDetailsReachesTheServiceAndTheInvitee() throws Exception {
        // The contact passed to the details screen is the friend's XMPP buddy, so the
        // immediate-meeting button opens FrsMeetingActivity, which the test then builds from that
        // intent.
        Intent details = new Intent(contacts, ContactInfoActivity.class)
                .putExtra("contact", DataLogic.getInstance().getXmppBuddy(friend));
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
        info.findViewById(R.id.userinfo_imgbtn_atonce_meeting).performClick();
        final FrsMeetingActivity frs = Robolectric.buildActivity(FrsMeetingActivity.class,
                started(info, FrsMeetingActivity.class)).setup().get();
        // Tapping the title opens an edit dialog; including my phone number in the subject makes
        // it differ from run to run.
        frs.findViewById(R.id.meeting_tv_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String subject = "周会 " + me;
        ((EditText) dialog.findViewById(R.id.et_warning_dialog_edittext)).setText(subject);
        dialog.findViewById(R.id.btn_warning_dialog_ok).performClick();
        // The collector must exist before the meeting starts, because smack only collects packets
        // that arrive after it is created.
        PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));

        frs.findViewById(R.id.meeting_btn_start_meeting).performClick();
        // meeting_ll_ing turning visible marks the meeting as running, and only then is the
        // conference id read.
        await(() -> frs.findViewById(R.id.meeting_ll_ing).getVisibility() == View.VISIBLE);
        String meetingId = MeetingManager.getMeetingManager().getConfId();
        // the create call as the conference stand-in logged it (stubs/servers.sh)
        File log = new File(System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers", "conference.log");
        // A create call is found when some line is a create request whose JSON holds this conf_id
        // and whose URL-decoded form has mtg_name equal to the subject; the trailing "&" rules out
        // a longer name that merely starts with it. The |= keeps a match from any line.
        boolean created = false;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            created |= line.startsWith("/conference/manage/create?") && line.contains("\"conf_id\":\"" + meetingId + "\"")
                    && URLDecoder.decode(line, StandardCharsets.UTF_8).contains("mtg_name=" + subject + "&");
        }
        assertTrue(created);
        FrsMeetingContent sent = invitation(inbox);
        assertEquals(meetingId, sent.getMeetingId());
        assertEquals(subject, sent.getMeetingName());
    }

    @Test
    public void invitationFromAFriendIsJoinedFromTheDrawer() throws Exception {
        // the friend's meeting on the conference service
        final MeetingManager manager = MeetingManager.getMeetingManager();
        // The test process creates the conference itself for the friend, then resets the id to
        // null, so the later equality check shows that the app took the id from the invitation.
        manager.MeetingCreate();
        await(() -> !TextUtils.isEmpty(manager.getConfId()));
        String meetingId = manager.getConfId();
        manager.setConfId(null);
        FrsMeetingContent content = new FrsMeetingContent();
        content.setContent(meetingId);
        content.setMeetingId(meetingId);
        content.setMeetingName("普通会话");
        content.setPhoneList(me); // as the contacts tab's meeting screen invites
        content.setFromUid(friend);
        content.setType(MessageContent.MSG_TYPE_NORMAL);
        // The invitation is sent as a chat message from the friend to my JID, with the XML from
        // toCvttXml as its body.
        Message message = new Message(jid(me), Message.Type.chat);
        message.setBody(content.toCvttXml());
        friendConnection.sendPacket(message);

        final ListView drawer = contacts.findViewById(R.id.messageList);
        // Footer views count toward the adapter, so a count above the footer count means at least
        // one invitation row is present; the first row is then tapped.
        await(() -> drawer.getAdapter().getCount() > drawer.getFooterViewsCount());
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Intent meeting = started(contacts, SsNMeetingActivity.class);
        assertEquals(meetingId, manager.getConfId());
        // The meeting screen built from the drawer's intent must be in mode 2.
        assertEquals(2, Robolectric.buildActivity(SsNMeetingActivity.class, meeting).setup().get().mode);
    }

    @Test
    public void someoneAddedThroughTheContactsTabDuringAMeetingGetsTheInvitation() throws Exception {
        final ViewPager pager = contacts.findViewById(R.id.viewpager_contact_lists);
        // The wait ends when the address book's three rows are listed; row 2 is picked, and
        // confirming the dialog completes the pick.
        await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getAdapter().getCount() == 3);
        ListView list = (ListView) pager.getChildAt(0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // 张伟
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
        contacts.findViewById(R.id.start_meeting_btn).performClick();
        Intent first = started(contacts, SsNMeetingActivity.class);
        SsNMeetingActivity meeting = Robolectric.buildActivity(SsNMeetingActivity.class, first).setup().get();
        String meetingId = MeetingManager.getMeetingManager().getConfId();

        // the add tile, last in the grid, goes back to the contacts tab
        GridView grid = meeting.findViewById(R.id.gridview);
        // The add tile is the last cell of the grid; tapping it must finish the meeting screen.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        assertTrue(meeting.isFinishing());
        // Delivers RESULT_OK for the first meeting intent to the contacts tab, as the finished
        // meeting screen's result.
        shadowOf(contacts).receiveResult(first, Activity.RESULT_OK, null);
        // The account for the second row's number is created and listening before that row is
        // picked, so the invitation can reach it.
        XMPPConnection wangFang = newAccount(ContactsFixture.WANG_FANG);
        PacketCollector inbox = wangFang.createPacketCollector(new PacketTypeFilter(Message.class));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 王芳
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
        contacts.findViewById(R.id.start_meeting_btn).performClick();
        Intent again = started(contacts, SsNMeetingActivity.class);
        // The second start intent carries only the newly picked number in phonelisttosendmsg, and
        // building that screen sends the invitation for the running meeting.
        assertEquals(ContactsFixture.WANG_FANG, again.getStringExtra("phonelisttosendmsg"));
        Robolectric.buildActivity(SsNMeetingActivity.class, again).setup();

        assertEquals(meetingId, invitation(inbox).getMeetingId());
        wangFang.disconnect();
    }

    @Test
    public void friendChosenDuringAMeetingFromContactDetailsGetsTheInvitation() throws Exception {
        // a meeting with 张伟 of the address book, started from his details
        Intent details = new Intent(contacts, ContactInfoActivity.class)
                .putExtra("contact", DataLogic.getInstance().getLocalContact(ContactsFixture.ZHANG_WEI));
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
        info.findViewById(R.id.userinfo_imgbtn_atonce_meeting).performClick();
        ActivityController<FrsMeetingActivity> frs = Robolectric.buildActivity(FrsMeetingActivity.class,
                started(info, FrsMeetingActivity.class)).setup();
        frs.get().findViewById(R.id.meeting_btn_start_meeting).performClick();
        await(() -> frs.get().findViewById(R.id.meeting_ll_ing).getVisibility() == View.VISIBLE);
        PacketCollector inbox = friendConnection.createPacketCollector(new PacketTypeFilter(Message.class));

        // the add tile, last in the grid, opens the friends to choose from
        GridView grid = frs.get().findViewById(R.id.gridview);
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // The meeting screen is paused and stopped while ChooseActivity is in front, then
        // restarted and resumed once the chooser finishes.
        frs.pause().stop();
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class,
                started(frs.get(), ChooseActivity.class)).setup().get();
        ViewPager pager = choose.findViewById(R.id.viewpager_choose_lists);
        await(() -> pager.getChildCount() > 0);
        // The first page of the chooser lists friends, and its first row is the single XMPP buddy
        // loaded in setup.
        ListView friends = (ListView) pager.getChildAt(0);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        choose.findViewById(R.id.frs_choose_sure_btn).performClick();
        assertTrue(choose.isFinishing());
        frs.restart().resume();

        // The invitation must carry the conference id that MeetingManager holds for the running
        // meeting.
        assertEquals(MeetingManager.getMeetingManager().getConfId(), invitation(inbox).getMeetingId());
    }
}
