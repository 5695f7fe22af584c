package com.garlero.ssound;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: launching an embedded activity (LocalActivityManager) asks whether the intent is
 * for the SDK sandbox, a query Robolectric's package manager can't answer; here it never is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * The class is not in the public SDK, hence isInAndroidSdk = false. Answering false sends
     * every embedded launch down the ordinary path.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
