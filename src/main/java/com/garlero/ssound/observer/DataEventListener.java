/*
 * Callback that receives the sender, an integer event id and an optional payload.
 */
package com.garlero.ssound.observer;

public interface DataEventListener {
    void notifyEvent(Object sender, int dataId, Object obj);
}
