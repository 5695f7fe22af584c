/*
 * Tests the settings tab for a freshly registered user who signs in through a saved login. setUp
 * writes the phone number and the upper-case MD5 of the registration code to preferences, launches
 * the app, and switches to the settings tab. vCard() signs in on a separate smack connection with
 * the same credentials, so nickname and portrait changes are checked on the XMPP server as well as
 * in preferences. Other tests cover the update dialog's version, feedback that is refused when
 * empty and delivered to the web server's log otherwise, and logout.
 */
package com.garlero.ssound.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.garlero.common.EncryptUtil;
import com.garlero.ssound.AppHost;
import com.garlero.ssound.R;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.xmpp.XmppConfiguration;
import com.garlero.xmpp.XmppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab of a signed-in user, against the servers (bash stubs/servers.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final AppHost host = new AppHost();
    private final String phone = AppHost.newPhone();
    /**
     * The upper-case MD5 of the registration code, used both as the saved login and as the
     * password vCard() signs in with.
     */
    private String password;

    /** Signs in with a saved login and opens the settings tab. */
    @Before
    public void setUp() throws Exception {
        password = EncryptUtil.MD5(AppHost.register(phone)).toUpperCase();
        // user_first_use false skips the guide, so the launch should land on SsoundActivity before
        // the setting icon is clicked.
        PreferencesConfig.putBoolean("user_first_use", false);
        PreferencesConfig.putString("user_number", phone);
        PreferencesConfig.putString("user_password_md5", password);
        host.launch();
        host.until(() -> host.top() instanceof SsoundActivity);
        host.click("iv_navigationbar_setting");
        host.until(() -> host.current() instanceof SettingActivity);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Reads a text view inside the dialog now shown; with no dialog, host.dialog() is null and
     * this throws.
     */
    private String dialogText(int id) {
        return ((TextView) host.dialog().findViewById(id)).getText().toString();
    }

    /** The user's vCard as another client of the XMPP server reads it. */
    private VCard vCard() throws Exception {
        // The plain connection signs in with the resource "check" and is disconnected in the
        // finally block even when login or load throws.
        ConnectionConfiguration config = new ConnectionConfiguration(XmppConfiguration.XMPP_HOST,
                XmppConfiguration.XMPP_PORT, XmppConfiguration.XMPP_HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        try {
            other.login(phone, password, "check");
            VCard card = new VCard();
            card.load(other);
            return card;
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void nicknameEditReachesTheVCard() throws Exception {
        // The phone's characters from index 7 onward make the nickname differ between runs.
        String nickname = "昵称" + phone.substring(7);
        host.click("setting_et_name");
        host.type("et_warning_dialog_edittext", nickname);
        host.click("btn_warning_dialog_ok");
        // The success toast is matched literally, and only after it does the test check
        // preferences and the server's vCard.
        host.until(() -> "编辑成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(nickname, PreferencesConfig.getUserNickName());

        assertEquals(nickname, vCard().getNickName());
    }

    @Test
    public void portraitPickedFromTheGalleryReachesTheVCardAndIsKept() throws Exception {
        host.click("setting_user_img");
        // A 320×240 PNG in the cache directory serves as the picked image.
        File image = new File(host.top().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery's answer, which the tab host hands on to its settings tab
        host.pump(0);
        host.pick(image);

        // The kept file's path is read from preferences, and its bytes must equal the server's
        // avatar byte for byte.
        File kept = new File(PreferencesConfig.getString("user_portrait_uri", ""));
        assertTrue(kept.isFile());
        assertArrayEquals(Files.readAllBytes(kept.toPath()), vCard().getAvatar());
    }

    @Test
    public void updateCheckOffersTheServersVersion() throws Exception {
        host.click("setting_page_update");
        // The wait requires the dialog, its title view and the update_warning title, since another
        // dialog may show first.
        host.until(() -> host.dialog() != null && host.dialog().findViewById(R.id.tv_warning_dialog_title) != null
                && dialogText(R.id.tv_warning_dialog_title).equals(host.top().getString(R.string.update_warning)));
        String version = dialogText(R.id.tv_warning_dialog_content);
        // The content must start with the version label and must differ from that label plus the
        // local version, so the server offers a version other than the installed one.
        assertTrue(version, version.startsWith("版本号："));
        assertNotEquals("版本号：" + PreferencesConfig.getVersion(), version);
    }

    @Test
    public void emptyFeedbackIsRefusedAndTextIsSent() throws Exception {
        host.click("setting_page_feedback");
        host.until(() -> host.top() instanceof SettingPageActivity);
        // Text of spaces only must be refused with the empty-feedback toast and leave the screen
        // open.
        host.type("feedback_text_tv", "   ");
        host.click("btn_feedback_submit");
        assertEquals(host.top().getString(R.string.setting_feedback_fail_empty),
                ShadowToast.getTextOfLatestToast());
        assertFalse(host.top().isFinishing());

        String text = "反馈" + phone;
        host.type("feedback_text_tv", text);
        host.click("btn_feedback_submit");
        // Accepted feedback closes the page; the web log is then read again and again until it
        // contains the text.
        host.until(() -> host.top() instanceof SsoundActivity);
        File log = new File(System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers", "web/web.log");
        host.until(() -> new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains(text));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        // Logout is confirmed in a dialog; after half a second the login screen must still be on
        // top, with no progress shown, the login flag cleared and the XMPP connection closed.
        host.click("setting_page_logout");
        host.click("btn_warning_dialog_ok");
        host.until(() -> host.top() instanceof LoginActivity);
        host.pump(500);
        assertTrue(host.top() instanceof LoginActivity);
        assertNotEquals(View.VISIBLE, host.find("login_rl_progress").getVisibility());
        assertFalse(PreferencesConfig.isLogined());
        assertFalse(XmppManager.getXmppManager().getConnectionAdapter().getXMPPConnection()
                .isConnected());
    }
}
