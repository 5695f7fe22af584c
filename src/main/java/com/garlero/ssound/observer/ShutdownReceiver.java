/*
 * Broadcast receiver that asks the application to exit with doExit(true) when the shutdown action
 * arrives; any other action is ignored.
 */
package com.garlero.ssound.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlero.ssound.SsoundApplication;

public class ShutdownReceiver extends BroadcastReceiver {

    private String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(ACTION_SHUTDOWN)) {
            SsoundApplication.getApplication().doExit(true);
        }
    }
}
