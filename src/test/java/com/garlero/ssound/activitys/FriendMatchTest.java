package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garlero.ssound.AppHost;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.adapter.SsXmppGridViewAdapter;
import com.garlero.ssound.adapter.ViewPagerAdapter;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.ssound.view.SsXmppScrollLayout;
import com.garlero.xmpp.XmppConfiguration;

import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After login the address book goes up to the web-service stand-in, which names the people in it
 * who have an account; they are asked to be friends and show in the contacts tab's grid. Runs
 * against prosody and the stand-in (bash stubs/servers.sh start); the friend's phone is a plain
 * smack connection that accepts and asks back.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendMatchTest {
    /**
     * The same string serves the registration and both logins.
     */
    private static final String PASSWORD = "E1DB6F0379E148A24BE84916D1457BD0";
    private XMPPConnection friend;

    private static void register(String user) throws Exception {
        // inheritIO sends the script's output to the test log. waitFor has no timeout, and any
        // exit code but 0 fails the test.
        Process p = new ProcessBuilder("bash", "stubs/servers.sh", "register", user, PASSWORD)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** 王芳 of the address book, on her own phone. */
    private void friendOnline(final String me) throws Exception {
        register(ContactsFixture.WANG_FANG);
        ConnectionConfiguration config = new ConnectionConfiguration(XmppConfiguration.XMPP_HOST,
                XmppConfiguration.XMPP_PORT, XmppConfiguration.XMPP_HOST);
        // No TLS on this connection.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        friend = new XMPPConnection(config);
        friend.connect();
        // Set before login, so the app's subscription request is accepted as soon as she is
        // online.
        friend.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        friend.login(ContactsFixture.WANG_FANG, PASSWORD, "phone");
        friend.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                // The cast holds because the PacketTypeFilter below passes only Presence packets.
                if (((Presence) packet).getType() == Presence.Type.subscribe) {
                    try {
                        // Asks back for the app user's JID, built on the same host the config uses
                        // as service name. Together with the accept this gives the two-way
                        // friendship.
                        friend.getRoster().createEntry(me + "@" + XmppConfiguration.XMPP_HOST, me, null);
                    } catch (XMPPException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, new PacketTypeFilter(Presence.class));
    }

    @After
    public void tearDown() {
        // logout also clears the lists DataLogic keeps for the next test in this JVM
        SsoundApplication.getApplication().onUserLogout();
        // friend is still null when the test failed before friendOnline connected.
        if (friend != null) {
            friend.disconnect();
        }
    }

    /** ContactActivity, the older contacts screen: nothing in the app opens it. */
    @Test
    public void olderContactsScreenListsTheFriendAndTheAddressBookWithItsIndex() throws Exception {
        String me = ContactsFixture.newPhone();
        register(me);
        friendOnline(me);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, me);
        // The activity is built before the book and the login. pages is the adapter's own list,
        // and the awaits read it again each round, so views later put into it are seen.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        List<View> pages = ((ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager_contact_lists))
                .getAdapter()).mViews;
        // The book is installed only after the activity is built.
        ContactsFixture.installAddressBook();
        XmppConfiguration.setUserName(me);
        XmppConfiguration.setPsd(PASSWORD);
        ThreadLogic.getInstance().sendMessageDeley(ThreadLogic.WHAT_START_LOGIN_XMPP, 0);

        // Count 1: of the three people only 王芳 has been registered.
        await(() -> pages.get(0) instanceof ListView && ((ListView) pages.get(0)).getCount() == 1);
        ListView friends = (ListView) pages.get(0);
        assertEquals(ContactsFixture.WANG_FANG, ((ContactEntity) friends.getItemAtPosition(0)).getPhone());
        shadowOf(friends).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsFixture.WANG_FANG, ((ContactEntity) details.getSerializableExtra("contact")).getPhone());

        // Switches to the second page, the address book.
        activity.findViewById(R.id.tv_title_second).performClick();
        await(() -> pages.get(1) instanceof ListView && ((ListView) pages.get(1)).getCount() == 3);
        ListView book = (ListView) pages.get(1);
        // the A-Z strip: "W" jumps to 王芳, the second row (李娜, 王芳, 张伟)
        shadowOf((ListView) activity.findViewById(R.id.lv_pinyin)).performItemClick('W' - 'A' + 1);
        assertEquals(1, book.getSelectedItemPosition());
    }

    /** A first sign-in through the login screen, with no user stored before: the match runs for that user. */
    @Test
    public void aFriendFromTheAddressBookAppearsInTheGridAfterTheFirstSignIn() throws Exception {
        String me = ContactsFixture.newPhone();
        // Her account is made and online before the book is read, so the match can name her.
        friendOnline(me);
        ContactsFixture.installAddressBook();
        AppHost host = new AppHost();
        try {
            host.signIn(me);
            final SsXmppScrollLayout grid = (SsXmppScrollLayout) host.find("ss_xmpp_content_scroll_layout");
            // One grid page holding exactly one item.
            host.until(() -> grid.getChildCount() == 1 && ((GridView) grid.getChildAt(0)).getAdapter().getCount() == 1);
            GridView page = (GridView) grid.getChildAt(0);
            View item = page.getAdapter().getView(0, null, page);
            assertEquals(ContactsFixture.WANG_FANG,
                    ((SsXmppGridViewAdapter.AppItem) item.getTag()).mContactEntity.getPhone());
            // With a friend shown, the empty-state text stays hidden.
            assertEquals(View.GONE, host.find("ss_no_xmpp_text").getVisibility());
        } finally {
            host.close();
        }
    }
}
