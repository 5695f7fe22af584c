package com.garlero.ssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.ssound.activitys.LoginActivity;
import com.garlero.ssound.activitys.SsoundActivity;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.xml.ResponeCheckCodeResult;
import com.garlero.ssound.xml.ResponeSendCodeResult;
import com.garlero.ssound.xml.SendCodeRsp;
import com.garlero.xmpp.XmppManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host's part for the start command and the tests. Robolectric creates the
 * application but only records what the app asks of the system; this creates the services the
 * app starts, launches the activities it starts (a stack: a finished activity is destroyed and
 * the one below comes back), runs the main looper with its clock in step with real time, and
 * reads what the screen shows.
 */
public class AppHost {
    private static final Random RND = new Random();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stack runs from bottom to top. The resumed and stopped sets make sure each pause, stop
     * and restart is called once per state change.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> resumed = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * This is when the last pump round began. The main looper's clock is advanced by the real time
     * elapsed since then.
     */
    private long lastRound = System.currentTimeMillis();
    /**
     * Membership is by identity, so outside() reports each notification object once.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The counter rises with each start, so every startCommand gets a fresh id, as the system
     * gives.
     */
    private int startId;
    /**
     * This holds the toast count seen at the last newToast call.
     */
    private int toasts;
    private Intent pick;
    private Activity picker;

    /** A fresh phone number, so that parallel runs don't share accounts. */
    public static String newPhone() {
        // nextInt gives 0 to 899999999, so the numbers run from 18100000000 to 18999999999, always
        // 11 digits.
        return "18" + (100000000 + RND.nextInt(900000000));
    }

    /**
     * Puts the people, {name, phone} each, in the host's address book (the contacts provider's
     * phone rows); each query reads it from the start.
     */
    public static void addressBook(List<String[]> people) {
        RoboCursor book = new RoboCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
                super.setQuery(uri, projection, selection, args, order);
                // RoboCursor keeps its position between queries. Rewinding here lets a second
                // query see all the rows instead of none.
                moveToPosition(-1);
            }
        };
        book.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME));
        Object[][] rows = new Object[people.size()][];
        for (int i = 0; i < rows.length; i++) {
            // Ids run from 1 to n. The columns are id, number, name, so each {name, phone} pair is
            // swapped into place.
            rows[i] = new Object[] {i + 1, people.get(i)[1], people.get(i)[0]};
        }
        book.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, book);
    }

    /** The last code the web-service stand-in "sent by SMS" to the phone (its SMS log). */
    public static String smsCode(String phone) throws Exception {
        String state = System.getenv("SSOUND_STATE") != null ? System.getenv("SSOUND_STATE")
                : "/tmp/ssound-servers";
        File log = new File(state, "web/sms.log");
        String code = null;
        if (log.exists()) {
            // \D* skips any text between the colon and the code, which must be six digits.
            Pattern p = Pattern.compile("SMS to " + phone + ":\\D*(\\d{6})");
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = p.matcher(line);
                // Later lines overwrite earlier ones, so the latest code sent to the phone wins.
                if (m.find()) {
                    code = m.group(1);
                }
            }
        }
        // The result is null when there is no log or no SMS to this phone yet; getCode polls until
        // it is not.
        return code;
    }

    /** Registers the phone with the stand-in as the login screen does; returns the SMS code. */
    public static String register(String phone) throws Exception {
        PanInterfaceController web = PanInterfaceController.getInstance();
        SendCodeRsp sent = new ResponeSendCodeResult(web.SendCodeInterface(1, phone)).getSendCodeRsp();
        String code = smsCode(phone);
        // The check must carry the send id returned by the send step, and it expects result 0.
        assertEquals(0, new ResponeCheckCodeResult(web.checkCodeInterface(1, phone, code,
                sent.getSendId())).getcheckCodeRsp().getResult());
        return code;
    }

    /** Launches the app, the guide already seen, and waits for the login screen. */
    public void openLogin() throws Exception {
        // With the guide marked as seen, the launcher goes straight to the login screen.
        PreferencesConfig.putBoolean(PreferencesConfig.CONFIG_FIRST_USE, false);
        launch();
        until(() -> top() instanceof LoginActivity);
    }

    /** Asks the login screen for a code for the phone; returns the code the stand-in sent. */
    public String getCode(String phone) throws Exception {
        type("login_edit_account", phone);
        click("login_btn_getcode");
        until(() -> smsCode(phone) != null);
        return smsCode(phone);
    }

    /** Signs in as a new user does: login screen, SMS code, finish; returns the code. */
    public String signIn(String phone) throws Exception {
        openLogin();
        String code = getCode(phone);
        type("login_edit_code", code);
        // The finish control only shows once a code has been entered.
        until(() -> find("login_tv_finish").isShown());
        click("login_tv_finish");
        until(() -> top() instanceof SsoundActivity);
        return code;
    }

    /** Ends what a run leaves behind in this JVM: the screens, the services, the XMPP session. */
    public void close() throws InterruptedException {
        // Screens are finished from the top down, as the user backs out. pump(0) then destroys
        // them through reapFinished.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        pump(0);
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // The XMPP session and the activity list are static and live in this JVM, so they are
        // cleared for the next run.
        XmppManager.getXmppManager().disconnect();
        SsoundApplication.activityList.clear();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public void launch() {
        // the services the application asked for come up first, as on a phone
        startServices();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs the app for about the given real time (at least one round). */
    public void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so pump(0) still runs exactly one round.
        do {
            long now = System.currentTimeMillis();
            // At least 1 ms, so the clock always moves. The looper's clock follows wall time, so
            // the app's delayed work runs when it is due.
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(1, now - lastRound),
                    TimeUnit.MILLISECONDS);
            lastRound = now;
            // Services come first, then the activities started during this round, then finished
            // screens are removed.
            startServices();
            startActivities();
            reapFinished();
            // The sleep lets the app's background threads make progress between rounds.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after 20 s. */
    public void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked after every round, for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pump(0);
            if (condition.call()) {
                return;
            }
        }
        // The failure message carries the screen dump, so the test log shows where it got stuck.
        fail("timed out on " + screen());
    }

    /** The activity on top of the stack (null when none is left). */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The screen the user sees: the top activity or, in a tab host, the tab it shows. */
    public Activity current() {
        Activity top = top();
        if (top instanceof ActivityGroup) {
            Activity tab = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
            if (tab != null) {
                return tab;
            }
        }
        return top;
    }

    /** The dialog shown last that is still open, else null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first. A dismissed dialog stays in the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with the id name, looked up in the open dialog, the tab shown, the screen. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null && top() != null) {
            // an embedded tab's window is a lookup root of its own
            view = current().getWindow().getDecorView().findViewById(id);
            if (view == null) {
                // If the tab's window lacks the view, the host activity's own window is searched.
                view = top().getWindow().getDecorView().findViewById(id);
            }
        }
        return view;
    }

    /** Taps a view, as a user does. */
    public void click(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screen());
        }
        view.performClick();
    }

    /**
     * Taps the list or grid row that shows the text (the list's item click), else the nearest
     * clickable view that shows it (the last such view shown); with hold, a long press on it.
     */
    public void tap(String text, boolean hold) {
        Dialog dialog = dialog();
        View shown = dialog == null ? null : showing(dialog.getWindow().getDecorView(), text);
        if (shown == null && top() != null) {
            shown = showing(top().getWindow().getDecorView(), text);
        }
        // The walk goes up from the text until its parent is an AdapterView. getPositionForView
        // needs that direct child of the list.
        for (View row = shown; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                if (!hold) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position,
                            list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        // Outside a list, the view itself or its nearest clickable ancestor takes the tap.
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (hold ? view.isLongClickable() : view.isClickable()) {
                if (hold) {
                    view.performLongClick();
                } else {
                    view.performClick();
                }
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap shows " + text + " on " + screen());
    }

    /** The last visible view that shows the text, else null. */
    private View showing(View view, String text) {
        // A subtree that isn't VISIBLE is skipped entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text is trimmed and must match exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so the match drawn last wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = showing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the view down at its middle as a finger does, holds for the time, then lifts. */
    public void press(String idName, long millis) throws InterruptedException {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screen());
        }
        // through its parent, which may take the touch itself (a drawer's handle)
        ViewGroup parent = (ViewGroup) view.getParent();
        // The point is in the parent's coordinates, its scroll taken off. Example: left 10,
        // scrollX 0, width 40 gives x = 30.
        float x = view.getLeft() - parent.getScrollX() + view.getWidth() / 2f;
        float y = view.getTop() - parent.getScrollY() + view.getHeight() / 2f;
        // Both events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Pumping during the hold lets long-press timers on the main looper fire.
        pump(millis);
        parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The screen's options menu, as the menu key opens it. */
    public Menu menu() {
        // A fresh menu is built on each call, with prepare after create, as the framework does.
        Menu menu = new RoboMenu(top());
        if (top() != null) {
            top().onCreateOptionsMenu(menu);
            top().onPrepareOptionsMenu(menu);
        }
        return menu;
    }

    /** Starts a screen of the manifest by its class name, as another app or the system does. */
    public void open(String className) throws PackageManager.NameNotFoundException {
        for (ActivityInfo screen : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // Matching on "." plus the name keeps "LoginActivity" from matching a longer name with
            // that ending. The first match wins.
            if (screen.name.endsWith("." + className)) {
                // NEW_TASK is set because the start comes from outside any activity.
                start(new Intent().setClassName(app, screen.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        throw new IllegalArgumentException("no screen " + className + " in the manifest");
    }

    /** Answers the screen's pending gallery pick with the image file. */
    public void pick(File image) {
        if (pick == null) {
            throw new IllegalArgumentException("no screen is picking from the gallery");
        }
        // The result goes to the screen that asked. Clearing pick allows one answer per request.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        pick = null;
    }

    /** What the phone did outside the app since the last call: SMS sent and notifications shown. */
    public List<String> outside() {
        List<String> done = new ArrayList<>();
        // Copying and clearing happen under the list's lock, so an SMS added by a writer holding
        // the same lock can't fall between them.
        synchronized (ShadowPhoneSmsManager.SENT) {
            done.addAll(ShadowPhoneSmsManager.SENT);
            ShadowPhoneSmsManager.SENT.clear();
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // add returns false for a notification already reported.
            if (notified.add(n)) {
                done.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return done;
    }

    /** Types into a field: focus first, then the text replaces what is there. */
    public void type(String idName, String text) {
        TextView field = (TextView) find(idName);
        if (field == null) {
            throw new IllegalArgumentException("no field " + idName + " on " + screen());
        }
        // Focus comes first so focus listeners run before the text changes.
        field.requestFocus();
        field.setText(text);
    }

    /** The Back key: closes an open dialog, else goes to the screen. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.cancel();
        } else if (top() != null) {
            // Only a key-down is sent, and it goes straight to onKeyDown.
            top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /** The activity (and shown tab), its visible texts and the open dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top == null) {
            sb.append("(no screen)");
        } else {
            sb.append(top.getClass().getSimpleName());
            if (current() != top) {
                sb.append(" > ").append(current().getClass().getSimpleName());
            }
            sb.append(":").append(texts(top.getWindow().getDecorView()));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("\n  dialog:").append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /** The text of a toast shown since the last call, else null. */
    public String newToast() {
        // The check is count-based, so several toasts since the last call report only the latest.
        if (ShadowToast.shownToastCount() == toasts) {
            return null;
        }
        toasts = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    private String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /** Visible views: a field or a tappable view shows its id name, a text its text. */
    private void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean field = view instanceof EditText;
        if ((field || view.isClickable()) && view.getId() > 0
                && (view.getId() >>> 24) == 0x7f) {
            sb.append("\n    #").append(app.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                // A field's text follows its id in brackets; an empty field shows its hint in
                // parentheses.
                sb.append(field ? " [" : "\n    ").append(text.getText()).append(field ? "]" : "");
            } else if (field && text.getHint() != null) {
                sb.append(" (").append(text.getHint()).append(")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private void startServices() {
        Intent intent;
        // This drains every service start the app requested since the last round.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A running service only gets another startCommand, so onCreate runs once, as on a
            // device.
            if (service == null) {
                try {
                    service = Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service =
                    services.remove(intent.getComponent().getClassName());
            if (service != null) {
                // Stopping a service that isn't running is ignored.
                service.destroy();
            }
        }
    }

    private void startActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Only the app's own explicit intents are launched. A pick intent is held for pick(),
            // and any other intent is dropped.
            if (intent.getComponent() != null
                    && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                // Reaping first removes a screen that finished just before starting this one, so
                // it isn't left below the new one.
                reapFinished();
                start(intent);
            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
                pick = intent;
                picker = current();
            }
        }
    }

    private void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null
                : stack.get(stack.size() - 1);
        // The framework's order: the screen below pauses, the new one comes up, then the one below
        // stops.
        if (below != null && resumed.remove(below)) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        // setup() takes the new activity through create, start and resume.
        resumed.add(controller.setup());
        // The set guards against stopping the same screen twice.
        if (below != null && stopped.add(below)) {
            below.stop();
        }
    }

    /** Destroys finished activities; the one then on top comes back. */
    private void reapFinished() {
        // Walking from the top down keeps the indices valid while items are removed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                if (resumed.remove(controller)) {
                    controller.pause();
                }
                // A screen is stopped only if it hasn't been stopped already; it leaves the set
                // either way.
                if (!stopped.remove(controller)) {
                    controller.stop();
                }
                controller.destroy();
                stack.remove(i);
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null
                : stack.get(stack.size() - 1);
        // Only a stopped top is restarted; a top that was never stopped is still resumed.
        if (top != null && stopped.remove(top)) {
            resumed.add(top.restart().resume());
        }
    }
}
