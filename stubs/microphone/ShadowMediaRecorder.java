package microphone;

import android.media.MediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's microphone: a Robolectric shadow of MediaRecorder that, on stop, writes
 * the file given to setOutputFile as AMR-NB silence for the time recorded (RFC 4867 section 5
 * storage format: the "#!AMR\n" magic, then one NO_DATA frame, header byte 0x7C, per 20 ms).
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
    private String path;
    private long startedAt;

    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    protected void stop() {
        super.stop();
        // Unlike MediaRecorder's captured audio, this is silence, always AMR-NB; one second gives
        // 56 bytes.
        byte[] amr = Arrays.copyOf("#!AMR\n".getBytes(), 6 + (int) ((System.currentTimeMillis() - startedAt) / 20));
        Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        try {
            Files.write(Paths.get(path), amr);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
