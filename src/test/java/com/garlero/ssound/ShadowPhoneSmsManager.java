package com.garlero.ssound;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS for the host: Robolectric's SmsManager shadow keeps only the last text; this
 * keeps each one the app sends, for the start command to print (AppHost.outside).
 */
@Implements(SmsManager.class)
public class ShadowPhoneSmsManager extends ShadowSmsManager {
    /**
     * Shared by the whole process and never trimmed here; readers should take the same lock.
     */
    static final List<String> SENT = new ArrayList<>();

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String source, String text,
            PendingIntent sent, PendingIntent delivered) {
        // Keeps the base shadow's last-message record as well.
        super.sendTextMessage(destination, source, text, sent, delivered);
        synchronized (SENT) {
            SENT.add("SMS to " + destination + ": " + text);
        }
    }
}
