// Stand-in for the Chartboost SDK's Chartboost entry point: no ad network here, so its activity
// lifecycle hooks do nothing.
package com.chartboost.sdk;

import android.app.Activity;

/** Chartboost's lifecycle hooks (no-ops here). */
public final class Chartboost {
    private Chartboost() {}

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}
