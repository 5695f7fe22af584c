package com.garlero.ssound.activitys;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlero.ssound.AppHost;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.FriendsMessageListener;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The phone's address book for the tests of this area (the same three people in every test, as
 * DataLogic keeps the book it read once), and a wait for the app's background work.
 */
final class ContactsFixture {
    /**
     * Static, so the three numbers are drawn once per JVM and every test sees the same ones,
     * matching the book DataLogic keeps.
     */
    private static final Random RND = new Random();
    static final String ZHANG_WEI = newPhone();
    static final String LI_NA = newPhone();
    static final String WANG_FANG = newPhone();

    static String newPhone() {
        // Always eleven digits: the offset keeps the random part between 100000000 and 999999999,
        // e.g. "15" + 123456789 gives 15123456789.
        return "15" + (100000000 + RND.nextInt(900000000));
    }

    /** Puts the book in the host's contacts and has DataLogic read it, as the app does at start. */
    static void installAddressBook() {
        // Only 李娜 goes in with the "+86 " prefix and a space, so the book holds her number written
        // differently from LI_NA.
        AppHost.addressBook(Arrays.asList(new String[][] {
                {"张伟", ZHANG_WEI}, {"李娜", "+86 " + LI_NA}, {"王芳", WANG_FANG}}));
        // Must follow AppHost.addressBook, since the load reads what the host holds.
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_LOAD_LOCAL_CONTACTS);
    }

    /**
     * Signs the app in as the user, as a saved login does (the XmppManager singleton outlives the
     * application of an earlier test, so the app's chat listener is set again).
     */
    static void signInTheApp(String user, String password) {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_NUMBER, user);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, user);
        XmppConfiguration.setUserName(user);
        XmppConfiguration.setPsd(password);
        SsoundApplication.getApplication().chatMessageListener = new FriendsMessageListener();
        // Login runs only once connect has returned true; its own outcome is not checked here.
        assertTrue(XmppManager.getXmppManager().connect());
        XmppManager.getXmppManager().login();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 50 ms looper clock and 20 ms real sleep: 25 s of looper time and
        // at least 10 s of wall time before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Checked only after an idle, so even a condition already true costs one round.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private ContactsFixture() {
    }
}
