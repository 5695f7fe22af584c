package com.garlero.ssound;

import android.os.Environment;
import android.view.Menu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (bash stubs/start.sh): the app under Robolectric as its host, the way a
 * phone starts it (SsoundApplication, then the manifest's launcher activity), printing each new
 * screen: the activity and what it shows (#id marks fields and what can be tapped), and what the
 * phone does outside the app. Then it reads commands, one a line, until "quit" or the end of the
 * input (see COMMANDS). The phone's folder (-Dssound.phone) holds its address book
 * (contacts.csv, one "name,phone" a line), the app's data kept from run to run (data/) and its
 * SD card (sdcard/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.Phone.class)
public class AppRunner {
    private static final String COMMANDS = "type ID TEXT | click ID | tap TEXT | hold TEXT | press ID SECONDS"
            + " | menu [N] | open CLASS | pick FILE | back | wait SECONDS | screen | quit";
    /**
     * Resolves against the working directory unless -Dssound.phone names another folder;
     * everything the phone keeps lives under it.
     */
    private static final File PHONE = new File(System.getProperty("ssound.phone", "target/phone"));

    /**
     * The phone the app starts on: before the application's own start it has the folder's
     * address book, the app's data of the last run and a mounted SD card with free space; its
     * speaker plays sound files.
     */
    public static class Phone extends SsoundApplication {
        /**
         * The setup runs before SsoundApplication's own onCreate, which is called last. The app's
         * first start then already sees the address book, the data folder, the card and the
         * speaker.
         */
        @Override
        public void onCreate() {
            List<String[]> people = new ArrayList<>();
            try {
                File book = new File(PHONE, "contacts.csv");
                // With no contacts.csv the address book is empty; lines without a comma are
                // skipped.
                for (String line : book.exists() ? Files.readAllLines(book.toPath()) : new ArrayList<String>()) {
                    if (line.contains(",")) {
                        // Splits at the first comma only and trims spaces around it: "a , 12,3"
                        // gives ["a", "12,3"].
                        people.add(line.trim().split("\\s*,\\s*", 2));
                    }
                }
                // the app's data folder is the phone's, so what the app keeps is there at the next start
                File data = new File(PHONE, "data");
                data.mkdirs();
                // The base context's package info holds the data directory. Pointing it at data/
                // before super.onCreate makes paths derived from the data directory land in the
                // phone's folder.
                Field apk = getBaseContext().getClass().getDeclaredField("mPackageInfo");
                apk.setAccessible(true);
                Field dataDir = apk.getType().getDeclaredField("mDataDirFile");
                dataDir.setAccessible(true);
                dataDir.set(apk.get(getBaseContext()), data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            AppHost.addressBook(people);
            ShadowEnvironment.setExternalStorageDirectory(new File(PHONE, "sdcard").toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(new File(PHONE, "sdcard").toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // These are block counts: 1,048,576 blocks in all, 524,288 of them free and available.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            // Set before the app can build its first player, so every player asks play() for its
            // duration.
            ShadowMediaPlayer.setMediaInfoProvider(AppRunner::play);
            super.onCreate();
        }
    }

    /** The speaker: says what it plays; an AMR-NB file lasts 20 ms a frame. */
    private static ShadowMediaPlayer.MediaInfo play(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            File file = new File(String.valueOf(name.get(source)).replaceFirst("^file://", ""));
            byte[] amr = Files.readAllBytes(file.toPath());
            int[] size = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
            int frames = 0;
            // Frames start after the 6-byte "#!AMR\n" header. The type in bits 3-6 of each frame's
            // first byte picks its length in bytes. Every length is at least 1, so the loop always
            // moves on; a header-only file counts 0 frames.
            for (int i = 6; i < amr.length; i += size[(amr[i] >> 3) & 15]) {
                frames++;
            }
            // 50 frames print and report 1000 ms; the second MediaInfo argument is a preparation
            // delay of 0.
            System.out.println("  speaker: plays " + file.getName() + ", " + frames * 20 + " ms");
            return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the one test through JUnit so the Robolectric runner sets up the app. It prints each
     * failure's trace and exits with status 1 on any failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // The first screen gets 3 s to settle and prints whole, since nothing was shown yet.
        String shown = show(host, "", 3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("> commands: " + COMMANDS);
        String line;
        while ((line = in.readLine()) != null) {
            // Keeps at most 3 words, so type's TEXT keeps its inner spaces; an empty line leaves
            // word[0] as "".
            String[] word = line.trim().split("\\s+", 3);
            // Everything after the command word, for arguments that may hold spaces.
            String rest = line.trim().substring(word[0].length()).trim();
            try {
                switch (word[0]) {
                case "type":
                    host.type(word[1], word.length > 2 ? word[2] : "");
                    break;
                case "click":
                    host.click(word[1]);
                    break;
                case "tap":
                case "hold":
                    host.tap(rest, word[0].equals("hold"));
                    break;
                case "press":
                    // Converts seconds to milliseconds: "press ok 0.5" holds for 500 ms.
                    host.press(word[1], (long) (Double.parseDouble(word[2]) * 1000));
                    break;
                case "menu":
                    Menu menu = host.menu();
                    if (word.length > 1) {
                        // N counts from 1: "menu 1" selects item 0.
                        host.top().onOptionsItemSelected(menu.getItem(Integer.parseInt(word[1]) - 1));
                        break;
                    }
                    for (int i = 0; i < menu.size(); i++) {
                        System.out.println("  menu " + (i + 1) + ": " + menu.getItem(i).getTitle());
                    }
                    // Listing the menu, wait and unknown commands all skip the 1.5 s run below.
                    continue;
                case "open":
                    host.open(rest);
                    break;
                case "pick":
                    host.pick(new File(rest));
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    shown = show(host, shown, (long) (Double.parseDouble(word[1]) * 1000));
                    continue;
                case "screen":
                    // Forgets the last screen so the next show() prints it whole.
                    shown = "";
                    break;
                case "quit":
                    return;
                case "":
                    continue;
                default:
                    System.out.println("> unknown command: " + word[0]);
                    continue;
                }
            } catch (Exception e) {
                // A missing argument lands here too, as ArrayIndexOutOfBoundsException or
                // NumberFormatException; reading goes on.
                System.out.println("> " + e.getMessage());
                continue;
            }
            // Each acting command lets the app run 1.5 s; if that makes the app exit, the run
            // ends.
            shown = show(host, shown, 1500);
            if (SsoundApplication.isExit) {
                System.out.println("> the app has exited");
                return;
            }
        }
    }

    /**
     * Runs the app for a while, printing each new screen; on the same screen only the lines that
     * changed, marked "~".
     */
    private static String show(AppHost host, String shown, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Runs at least once, so even 0 ms pumps the app for 100 ms.
        do {
            host.pump(100);
            String toast = host.newToast();
            if (toast != null) {
                System.out.println("  toast: " + toast);
            }
            for (String done : host.outside()) {
                System.out.println("  phone: " + done);
            }
            String screen = host.screen();
            if (!screen.equals(shown)) {
                String[] now = screen.split("\n");
                List<String> before = Arrays.asList(shown.split("\n"));
                // Counts as the same screen when the first line (the activity) and the line count
                // match.
                if (before.get(0).equals(now[0]) && before.size() == now.length) {
                    for (String line : now) {
                        // Only lines absent from the old screen print; a line that only moved does
                        // not.
                        if (!before.contains(line)) {
                            System.out.println("  ~" + line);
                        }
                    }
                } else {
                    System.out.println("\n" + screen);
                }
                shown = screen;
            }
        } while (System.currentTimeMillis() < end);
        return shown;
    }
}
