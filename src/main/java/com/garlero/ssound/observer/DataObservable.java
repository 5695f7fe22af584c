/*
 * Base for event sources: keeps a listener list without duplicates and queues integer-coded
 * messages on mHandler, which a subclass may replace with one bound to its own looper. That
 * handler then typically calls notifyDataEvent, which calls each listener in turn on the handler's
 * thread.
 */
package com.garlero.ssound.observer;

import android.os.Handler;
import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

import java.util.ArrayList;

public abstract class DataObservable {

    private static final String TAG = "DataObservable";
    protected ArrayList<DataEventListener> mArrayList = new ArrayList<>(8);
    protected Handler mHandler = new Handler();

    public void addListener(DataEventListener listener) {

        if (PreferencesConfig.LOG_ENABLE) {
            Log.d(TAG, "addListener : " + listener.getClass().getName());
        }

        // The contains check keeps a listener from being registered twice, so it hears each event
        // once.
        if (!mArrayList.contains(listener)) {
            mArrayList.add(listener);
        }

    }

    public void removeListener(DataEventListener listener) {

        if (PreferencesConfig.LOG_ENABLE) {
            Log.d(TAG, "removeListener : " + listener.getClass().getName());
        }

        if (!mArrayList.isEmpty()) {
            mArrayList.remove(listener);
        }
    }

    public void clearListener() {
        mArrayList.clear();
    }

    public void sendMessage(final int what) {
        sendMessage(what,null);
    }

    public void sendMessage(final int what, final Object obj) {
        // Any pending message with the same code is dropped first, so a burst collapses to the
        // latest payload.
        mHandler.removeMessages(what);
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public void sendMessageAtFront(final int what) {
        sendMessageAtFront(what,null);
    }

    public void sendMessageAtFront(final int what, final Object obj) {

        // Skipped while a message with this code is still queued, so the earlier payload wins.
        if (!mHandler.hasMessages(what)) {
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(
                    what, obj));
        }
    }

    public void sendMessageDeley(final int what, long delayMillis) {
        sendMessageDeley(what, null, delayMillis);
    }

    public void sendMessageDeley(final int what, final Object obj,
                                 long delayMillis) {
        // Waits delayMillis and then queues the message; unlike sendMessage, pending duplicates
        // are not removed.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(
                        what, obj));
            }
        }, delayMillis);
    }

    public void notifyDataEvent(int dataId, Object obj) {
        for (DataEventListener listener : mArrayList) {
            listener.notifyEvent(this, dataId, obj);
        }
    }
}
