// Stand-in for Firebase Remote Config: defaults come from the app's XML resource
// (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>); there is no config
// server here, so fetch() fails (from a main-looper post), nothing gets activated and getBoolean
// answers from the defaults, else false. One instance per FirebaseApp.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    /** Values fetched but not yet activated; never set here, as no fetch succeeds. */
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** The remote config of the default FirebaseApp; throws IllegalStateException if there is none. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        FirebaseRemoteConfigSettings current = settings;
        // Only the settings here, without the Firebase SDK's last fetch status and time.
        return () -> current;
    }

    /** Replaces the defaults with the entries of the XML resource (what parsed, if it is broken). */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) key = value = null;
                    if ("value".equals(tag)) value = "";
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) parsed.put(key, value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read the remote config defaults " + resourceId, e);
        }
        synchronized (this) {
            defaults = parsed;
        }
    }

    /** There is no config server: the task fails. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        // Always fails on the main looper, unlike the Firebase SDK, which requests values from the
        // Remote Config backend.
        mainHandler.post(() -> result.setException(
                new IOException("Remote config fetch failed: no config server is reachable")));
        return result.getTask();
    }

    /** Makes the last fetched values the active ones; false if there were none. */
    public synchronized boolean activateFetched() {
        // Nothing here sets fetched, so this always returns false, unlike the Firebase SDK after a
        // successful fetch.
        if (fetched == null) return false;
        activated.clear();
        activated.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The activated value, else the default ("true", "1", "yes", "y", "on"... are true), else false. */
    public synchronized boolean getBoolean(String key) {
        for (Map<String, String> source : Arrays.asList(activated, defaults)) {
            String value = source.get(key);
            if (value == null) continue;
            String v = value.trim().toLowerCase(Locale.ROOT);
            if (TRUE.contains(v)) return true;
            if (FALSE.contains(v)) return false;
        }
        return false;
    }
}
