// Stand-in for Firebase Analytics: nothing is sent anywhere; user properties are kept in a map, one
// instance per application context.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) instance = new FirebaseAnalytics(appContext);
        return instance;
    }

    /** A null value clears the property. */
    public synchronized void setUserProperty(String name, String value) {
        // Kept only in this map and never read back; the real SDK attaches user properties to the
        // events it sends.
        if (value == null) userProperties.remove(name); else userProperties.put(name, value);
    }
}
