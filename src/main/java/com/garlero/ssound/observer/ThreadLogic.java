/*
 * Central message loop of the app: a singleton observable whose Handler runs on its own
 * HandlerThread, so queued WHAT_ codes are handled one at a time off the UI thread.
 * handleLogicMessage turns codes into actions on XmppManager, PreferencesConfig, DataLogic and the
 * application, and passes most of them on to listeners through notifyDataEvent. Other components,
 * such as XmppService, both post codes here with sendMessage and listen for the events that
 * result.
 */
package com.garlero.ssound.observer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.garlero.common.PublicUtil;
import com.garlero.ssound.SsoundApplication;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.xmpp.XmppManager;

public class ThreadLogic extends DataObservable {

    public static final int WHAT_START_LOGIN_XMPP = 105;
    public static final int WHAT_RESTART = 100;
    public static final int WHAT_RESTART_XMPP = 109;
    public static final int WHAT_XMPP_LOGIN_FAILED = 103;
    public static final int WHAT_XMPP_LOGIN_SUCCESS = 104;

    public static final int WHAT_SIP_LOGIN_FAILED = 106;
    public static final int WHAT_SIP_LOGIN_SUCCESS = 107;
    public static final int WHAT_START_LOGIN_SIP = 108;
    public static final int WHAT_SIP_STATUE_CHANGED = 117;
    public static final int WHAT_XMPP_STATUE_CHANGED = 118;

    public static final int WHAT_XMPP_LISTENER = 119;
    public static final int HTTP_GET_ACCOUNT_INFO = 110;

    public static final int HTTP_CHANGE_PWD = 111;

    public static final int WHAT_USER_QUIT = 112;

    public static final int WHAT_USER_LOGOUT = 114;
    public static final int WHAT_USER_OFFLINE = 113;
    private static final String TAG = "ThreadLogic";

    private final HandlerThread mHandlerThread;
    private static ThreadLogic mLogic = null;

    public ThreadLogic() {
        super();
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        // Replaces the inherited handler so messages run on mHandlerThread; exceptions thrown
        // while handling are logged and swallowed, which keeps the looper alive for later
        // messages.
        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                try {
                    if (PreferencesConfig.LOG_ENABLE) {
                        Log.d(TAG, "handleMessage what = " + msg.what);
                    }
                    handleLogicMessage(msg);
                } catch (Exception e) {
                    Log.e(e.getMessage(), "ThreadLogic mHandler msg.what : "
                            + msg.what + " ====" + e.toString());
                }

            }

        };
        // The constructor itself publishes the singleton, which is why getInstance can discard the
        // result of new.
        mLogic = this;
    }

    public static ThreadLogic getInstance() {

        if (null == mLogic) {
            new ThreadLogic();
        }
        return mLogic;
    }

    /**
     * Removes every listener and stops the looper, so codes sent afterwards are no longer handled.
     */
    public void quitLogic() {
        clearListener();
        mHandlerThread.quit();
    }

    public void handleLogicMessage(Message msg) {
        switch (msg.what) {

            case WHAT_START_LOGIN_XMPP:
                // connect runs on the logic thread, while login is moved to a plain new thread so
                // this looper is not held during login.
                if (XmppManager.getXmppManager().connect()) {
                    new Thread() {
                        public void run() {
                            XmppManager.getXmppManager().login();
                        }
                    }.start();
                }
                break;

            case WHAT_START_LOGIN_SIP:
                break;

            case WHAT_RESTART_XMPP:
                XmppManager.getXmppManager().reStart();
                break;
            case WHAT_USER_LOGOUT:
                // The flags are cleared before listeners are notified, so they already see a
                // logged-out state.
                PreferencesConfig.setLogined(false);
                XmppManager.isLogout = true;
                notifyDataEvent(WHAT_USER_LOGOUT, null);
                // the roster cache is saved while the list and the user's id are still there
                DbHelper.getInstance().storageContactList(DataLogic.getInstance().getXmppList(), 0);
                SsoundApplication.getApplication().onUserLogout();
                break;

            case WHAT_XMPP_LOGIN_SUCCESS:
                DataLogic.getInstance().getCacheXmppList();
                // the address book goes up to the web service and its users become friends (DataLogic
                // repeats this every 24 hours)
                DataLogic.getInstance().sendMessage(DataLogic.WHAT_MATCH_MERGE_CONTACTS);
                // falls through to update the notification and notify listeners
            case WHAT_XMPP_LOGIN_FAILED:
            case WHAT_XMPP_STATUE_CHANGED:
            case WHAT_SIP_STATUE_CHANGED:
                PublicUtil.showNotification(null, 0);
                notifyDataEvent(msg.what, msg.obj);
                break;
            // Both HTTP codes need a non-null msg.obj, because toString is called on it directly.
            case HTTP_GET_ACCOUNT_INFO:
                getAccountInfo(msg.obj.toString());
                break;
            case HTTP_CHANGE_PWD:
                changePwd(msg.obj.toString());
                break;
            case WHAT_USER_QUIT:
                // Listeners hear WHAT_USER_QUIT before the application exits.
                notifyDataEvent(WHAT_USER_QUIT, null);
                SsoundApplication.getApplication().doExit(true);
                break;
            // WHAT_USER_OFFLINE and every code without its own case, WHAT_RESTART included, are
            // only passed on to listeners.
            case WHAT_USER_OFFLINE:
            default:
                notifyDataEvent(msg.what, msg.obj);
                break;
        }
    }
    private void getAccountInfo(final String phoneNum) {
    }

    private void changePwd(final String pwd) {
    }
}
