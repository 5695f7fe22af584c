/*
 * Shadows LocalActivityManager.startActivity: the real method runs first, then the shadow of the
 * activity it created gets the manager's mParent as its parent. As a result, getParent() on an
 * activity embedded this way returns the activity that hosts it.
 */
package com.garlero.ssound;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's activity shadow answers getParent() from its own field, which only
 * its tests set; an embedded activity (SsoundActivity's tabs) gets its real parent here.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager realManager;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // The @Direct method calls the real implementation, while calling
        // realManager.startActivity here would run this shadow again.
        Window window = reflector(ManagerReflector.class, realManager).startActivity(id, intent);
        // This runs after the real start, because the activity for id exists only once it has been
        // started.
        shadowOf(realManager.getActivity(id))
                .setParent(reflector(ManagerReflector.class, realManager).getParent());
        return window;
    }

    @ForType(LocalActivityManager.class)
    interface ManagerReflector {
        @Direct
        Window startActivity(String id, Intent intent);

        @Accessor("mParent")
        Activity getParent();
    }
}
