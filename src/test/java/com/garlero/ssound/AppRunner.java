package com.garlero.ssound;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (bash stubs/start.sh): the app under Robolectric as its host, the way a
 * phone starts it (SsoundApplication, then the manifest's launcher activity), printing each new
 * screen: the activity and what it shows (#id marks fields and what can be tapped). Then it
 * reads commands, one a line, until "quit" or the end of the input:
 *   type ID TEXT | click ID | back | wait SECONDS | screen | quit
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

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
        String shown = show(host, "", 3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("> commands: type ID TEXT | click ID | back | wait SECONDS | screen | quit");
        String line;
        while ((line = in.readLine()) != null) {
            String[] word = line.trim().split("\\s+", 3);
            try {
                switch (word[0]) {
                case "type":
                    host.type(word[1], word.length > 2 ? word[2] : "");
                    break;
                case "click":
                    host.click(word[1]);
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    shown = show(host, shown, (long) (Double.parseDouble(word[1]) * 1000));
                    continue;
                case "screen":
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
            } catch (RuntimeException e) {
                System.out.println("> " + e.getMessage());
                continue;
            }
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
        do {
            host.pump(100);
            String toast = host.newToast();
            if (toast != null) {
                System.out.println("  toast: " + toast);
            }
            String screen = host.screen();
            if (!screen.equals(shown)) {
                String[] now = screen.split("\n");
                List<String> before = Arrays.asList(shown.split("\n"));
                if (before.get(0).equals(now[0]) && before.size() == now.length) {
                    for (String line : now) {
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
