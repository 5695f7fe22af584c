/*
 * Checks that a login statistics record posted through AnalysisDataController reaches the web
 * service: it stores a varying phone number, posts a unique ext string, then polls the service's
 * request log for one line that holds the statistics path, the ext, typeid=1 and the number.
 */
package com.garlero.ssound.analysis;

import static org.junit.Assert.assertTrue;

import com.garlero.ssound.data.PreferencesConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login statistics record, posted to the running web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDataControllerTest {

    /** The record carries the user signed in when it is made, though the class was loaded before. */
    @Test
    public void loginRecordReachesTheStatisticsService() throws Exception {
        // Loads the class and runs its static setup before the phone is stored, so the test shows
        // the user is read when the record is made.
        AnalysisDataController.urlEncode("");
        // A number that varies per run, so a log line from an earlier run cannot match.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_PHONE, phone);
        String ext = "<Login><time>" + System.nanoTime() + "</time></Login>";
        AnalysisDataController.postLogin(RuntimeEnvironment.getApplication(), ext);

        // SSOUND_STATE names the servers' state directory; without it the default path is used.
        String state = System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers";
        File log = new File(state, "web/web.log");
        boolean logged = false;
        // Up to 100 rounds of 100 ms, about 10 s, rereading the whole log each round in case the
        // post lands after postLogin returns.
        for (int i = 0; i < 100 && !logged; i++) {
            Thread.sleep(100);
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                // The comma after the number keeps a longer number with the same prefix from
                // matching.
                logged |= line.contains("statistics") && line.contains("ExtInfo=" + ext)
                        && line.contains("typeid=1") && line.contains("Uid=" + phone + ",");
            }
        }
        assertTrue(logged);
    }
}
