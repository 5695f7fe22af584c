/*
 * Drives the app's start and sign-in screens under Robolectric through an AppHost, which launches
 * the app, finds views by resource id name, clicks, types and waits on conditions. Each test takes
 * a fresh phone number, and tearDown closes the host after every test. The tests walk the first
 * launch through the guide screen, the SMS code request and its countdown, wrong and right codes,
 * and the main screen after sign-in. They also cover restoring a saved login, either from
 * preferences or after a process restart, and check that no late timeout dialog appears after back
 * or a failed login. Saved logins are prepared by writing the phone number and the upper-case MD5
 * of the registration code into PreferencesConfig before launch.
 */
package com.garlero.ssound.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.garlero.common.EncryptUtil;
import com.garlero.ssound.AppHost;
import com.garlero.ssound.R;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.xmpp.XmppConfiguration;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start path against the servers (bash stubs/servers.sh start): launcher, guide, SMS code,
 * sign-in, and the saved login on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own host and its
     * own phone number.
     */
    private final AppHost host = new AppHost();
    private final String phone = AppHost.newPhone();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Returns the current text of the view with this id name; the view must be a TextView, or the
     * cast throws.
     */
    private String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void launchShowsTheLoginScreenWithTheGuideOnFirstUseOnly() throws Exception {
        // On first use the launch stops at the guide screen (LeadingPageActivity), and only its
        // register button leads on to LoginActivity.
        host.launch();
        host.until(() -> host.top() instanceof LeadingPageActivity);
        host.click("leadingpade_btn_register");
        host.until(() -> host.top() instanceof LoginActivity);
        host.pump(200);
        // the login screen closed the splash
        for (android.app.Activity open : SsoundApplication.activityList) {
            assertFalse(open instanceof StartActivity);
        }

        // A second request for the login screen must show LoginActivity with the code button, not
        // the guide again, which is what "first use only" means here.
        SsoundApplication.getApplication().startLoginActivity();
        host.pump(500);
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.find("login_btn_getcode").isShown());
    }

    @Test
    public void getCodeHasOneSentAndRunsTheCountdown() throws Exception {
        host.openLogin();
        host.getCode(phone);
        // The hint is compared as a literal string, so any change to its wording or to how
        // attempts are counted breaks this wait; after one code request it reads four attempts
        // left.
        host.until(() -> text("login_tv_codehint2").equals("验证码获取剩余次数4次"));
        assertFalse(host.find("login_btn_getcode").isShown());
        assertTrue(host.find("login_edit_code").isShown());
        // The countdown label is captured, the test waits for it to change, then non-digits are
        // stripped from both values and the new one must be smaller, for example 59 after 60.
        String first = text("login_tv_code_counttime");
        host.until(() -> !text("login_tv_code_counttime").equals(first));
        assertTrue(Integer.parseInt(text("login_tv_code_counttime").replaceAll("\\D", ""))
                < Integer.parseInt(first.replaceAll("\\D", "")));
    }

    @Test
    public void wrongCodeShowsTheErrorAndIsNotSignedInWithAfterARightOne() throws Exception {
        host.openLogin();
        String code = host.getCode(phone);
        // Guarantees a code that differs from the real one: if the sent code happens to be
        // "000000", "111111" is typed instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        host.type("login_edit_code", wrong);
        host.until(() -> host.dialog() != null);
        TextView title = host.dialog().findViewById(R.id.tv_warning_dialog_title);
        assertEquals(host.top().getString(R.string.error_warning), title.getText().toString());
        assertFalse(host.find("login_tv_finish").isShown());

        // Back closes the error dialog, the right code brings up the finish button, and a wrong
        // code typed after it must bring the error back.
        host.back();
        host.type("login_edit_code", code);
        host.until(() -> host.find("login_tv_finish").isShown());
        host.type("login_edit_code", wrong);
        host.until(() -> host.dialog() != null);
        host.back();
        // Finish must check the code now in the field, not the earlier right one: no progress
        // spinner is shown and the dialog text is you_code_error.
        host.click("login_tv_finish");
        assertNotEquals(View.VISIBLE, host.find("login_rl_progress").getVisibility());
        TextView text = host.dialog().findViewById(R.id.tv_warning_dialog_content);
        assertEquals(host.top().getString(R.string.you_code_error), text.getText().toString());
    }

    @Test
    public void rightCodeThenFinishOpensTheMainScreenOnTheContactsTab() throws Exception {
        // signIn returns the SMS code it used; the stored password is that code's MD5 in upper
        // case, the same form the saved-login tests write.
        String code = host.signIn(phone);
        assertTrue(host.current() instanceof SsContactActivity);
        assertEquals(phone, PreferencesConfig.getUserNumber());
        assertEquals(EncryptUtil.MD5(code).toUpperCase(), PreferencesConfig.getUserPasswordMD5());
        assertTrue(PreferencesConfig.isLogined());
    }

    @Test
    public void savedLoginSignsInAgainOnTheNextStartAndKeepsThePassword() throws Exception {
        // register returns the account's code; hashing it the way the app stores it lets the
        // launch sign in without the login screen.
        String password = EncryptUtil.MD5(AppHost.register(phone)).toUpperCase();
        PreferencesConfig.putString("user_number", phone);
        PreferencesConfig.putString("user_password_md5", password);
        // With user_first_use false the guide is skipped, so the launch should reach
        // SsoundActivity, whose current tab must be the contacts screen.
        PreferencesConfig.putBoolean("user_first_use", false);
        host.launch();
        host.until(() -> host.top() instanceof SsoundActivity);
        assertTrue(host.current() instanceof SsContactActivity);
        assertEquals(password, PreferencesConfig.getUserPasswordMD5());
    }

    @Test
    public void loginRecordedWhenTheProcessEndedIsRestoredFromTheSplash() throws Exception {
        String password = EncryptUtil.MD5(AppHost.register(phone)).toUpperCase();
        PreferencesConfig.putString("user_number", phone);
        PreferencesConfig.putString("user_password_md5", password);
        // Only the logged-in flag is set here, not user_first_use, so the restore path after a
        // process restart is what brings up the main screen.
        PreferencesConfig.setLogined(true);
        // the next process start: the application's start with the login on record
        shadowOf(SsoundApplication.getApplication()).clearNextStartedActivities();
        SsoundApplication.getApplication().init();
        host.launch();
        host.until(() -> host.top() instanceof SsoundActivity);
        assertTrue(host.current() instanceof SsContactActivity);
    }

    @Test
    public void backWhileTheServerIsOutOfReachLeavesNoTimeoutDialogBehind() throws Exception {
        PreferencesConfig.putString("user_number", phone);
        // The original port is saved because XMPP_PORT is a static that later tests read; the
        // finally block puts it back even if an assertion fails.
        int port = XmppConfiguration.XMPP_PORT;
        // Binding port 0 picks a free port, and the socket is closed at the end of the try, so no
        // listener from this test remains on it.
        try (ServerSocket unused = new ServerSocket(0)) {
            XmppConfiguration.XMPP_PORT = unused.getLocalPort();
        }
        try {
            host.openLogin();
            host.back();
            // the app's exit, then the 30 s the login had
            host.until(() -> ShadowProcess.wasKilled(Process.myPid()));
            // Idling the main looper 31 s runs any delayed task the login left queued, so a
            // timeout dialog, if one were posted, would show here.
            shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
            assertNull(host.dialog());
        } finally {
            XmppConfiguration.XMPP_PORT = port;
        }
    }

    @Test
    public void failedLoginShowsTheErrorAndNoTimeoutLater() throws Exception {
        // The account exists, but the saved hash is of a different string, so the automatic
        // sign-in when the login screen opens must fail.
        AppHost.register(phone);
        PreferencesConfig.putString("user_number", phone);
        PreferencesConfig.putString("user_password_md5", EncryptUtil.MD5("000000x").toUpperCase());
        host.openLogin();
        host.until(() -> host.dialog() != null);
        TextView title = host.dialog().findViewById(R.id.tv_warning_dialog_title);
        assertEquals(host.top().getString(R.string.error_warning), title.getText().toString());
        assertNotEquals(View.VISIBLE, host.find("login_rl_progress").getVisibility());
        host.click("btn_warning_dialog_ok");
        // After the error is dismissed, another 31 s must pass with no timeout dialog, the login
        // screen still on top and the login flag still false.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertNull(host.dialog());
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(PreferencesConfig.isLogined());
    }
}
