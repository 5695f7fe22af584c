/*
 * Runs the app's update check, feedback and crash-report paths against a running web service and
 * checks both its parsed replies and what it leaves on disk. Replies go through the same parser
 * classes the app uses. The service's state directory comes from SSOUND_STATE, else
 * /tmp/ssound-servers, the same rule AppHost.smsCode uses.
 */
package com.garlero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garlero.domparse.ParseUpdateResult;
import com.garlero.domparse.UpdateResult;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.xml.ResponeResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Update check, feedback and crash reports against the running web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpInterfaceTest {

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        // Asking with the app's own version must return result 1, a non-forced, different version
        // and an http download URL.
        UpdateResult older = new ParseUpdateResult(HttpInterface.getInstance()
                .checkUpdateInterface(PreferencesConfig.getVersion())).getUpdateResult();
        assertEquals(1, older.getResult());
        assertEquals(0, older.getForced());
        assertNotEquals(PreferencesConfig.getVersion(), older.getVersion());
        assertTrue(older.getUrl().startsWith("http"));

        // Asking again with the offered version must give result 0, so only a newer version is
        // ever offered.
        UpdateResult current = new ParseUpdateResult(HttpInterface.getInstance()
                .checkUpdateInterface(older.getVersion())).getUpdateResult();
        assertEquals(0, current.getResult());
    }

    @Test
    public void feedbackIsKeptByTheService() throws Exception {
        // nanoTime makes the text unique, so the log match below finds this run's entry and not
        // one left by an earlier run.
        String text = "意见 " + System.nanoTime();
        String answer = HttpInterface.getInstance().feedbackInterface("13900000000",
                "a@b.example", text, "PWD");
        assertEquals(0, new ResponeResult(answer).getRsp().getCode());
        String state = System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers";
        // Besides reply code 0, the service's log must hold the phone, the address and the text on
        // one line.
        assertTrue(new String(Files.readAllBytes(new File(state, "web/web.log").toPath()),
                StandardCharsets.UTF_8).contains("feedback from 13900000000 <a@b.example>: " + text));
    }

    @Test
    public void crashReportIsSavedThenSentAtTheNextStart() throws Exception {
        String marker = "crash marker " + System.nanoTime();
        // The exception is left uncaught on its own thread; the test expects the app's crash
        // handling to save its message as a file.
        Thread crashing = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException(marker);
            }
        };
        crashing.start();
        crashing.join();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash");
        File[] saved = dir.listFiles();
        // Exactly one file assumes the crash directory starts empty in this run.
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8)
                .contains(marker));

        CrashHandler.getInstance().checkUnsendReport();
        // Sending runs in the background, so this polls up to 100 times at 100 ms, about 10 s, for
        // the sent report's file to be deleted.
        for (int i = 0; i < 100 && saved[0].exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(saved[0].exists());
    }
}
