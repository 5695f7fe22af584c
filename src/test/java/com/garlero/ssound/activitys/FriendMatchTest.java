package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.garlero.ssound.R;
import com.garlero.ssound.adapter.SsXmppGridViewAdapter;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.ThreadLogic;
import com.garlero.ssound.view.SsXmppScrollLayout;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;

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
    private static final String PASSWORD = "E10ADC3949BA59ABBE56E057F20F883E";
    private XMPPConnection friend;

    private static void register(String user) throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/servers.sh", "register", user, PASSWORD)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** 王芳 of the address book, on her own phone. */
    private void friendOnline(final String me) throws Exception {
        register(ContactsFixture.WANG_FANG);
        ConnectionConfiguration config = new ConnectionConfiguration(XmppConfiguration.XMPP_HOST,
                XmppConfiguration.XMPP_PORT, XmppConfiguration.XMPP_HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        friend = new XMPPConnection(config);
        friend.connect();
        friend.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        friend.login(ContactsFixture.WANG_FANG, PASSWORD, "phone");
        friend.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                if (((Presence) packet).getType() == Presence.Type.subscribe) {
                    try {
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
        XmppManager.getXmppManager().disconnect();
        if (friend != null) {
            friend.disconnect();
        }
    }

    @Test
    public void aFriendFromTheAddressBookAppearsInTheGrid() throws Exception {
        String me = ContactsFixture.newPhone();
        register(me);
        friendOnline(me);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, me);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_PHONE, me);
        ContactsFixture.installAddressBook();
        SsContactActivity activity = Robolectric.buildActivity(SsContactActivity.class).setup().get();
        final SsXmppScrollLayout grid = activity.findViewById(R.id.ss_xmpp_content_scroll_layout);
        assertEquals(0, grid.getChildCount());

        // the login as LoginActivity makes it
        XmppConfiguration.setUserName(me);
        XmppConfiguration.setPsd(PASSWORD);
        ThreadLogic.getInstance().sendMessageDeley(ThreadLogic.WHAT_START_LOGIN_XMPP, 0);
        await(() -> grid.getChildCount() == 1 && ((GridView) grid.getChildAt(0)).getAdapter().getCount() == 1);
        GridView page = (GridView) grid.getChildAt(0);
        View item = page.getAdapter().getView(0, null, page);
        assertEquals(ContactsFixture.WANG_FANG,
                ((SsXmppGridViewAdapter.AppItem) item.getTag()).mContactEntity.getPhone());
        assertEquals(View.GONE, activity.findViewById(R.id.ss_no_xmpp_text).getVisibility());
    }
}
