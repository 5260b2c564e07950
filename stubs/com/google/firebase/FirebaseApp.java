// Stand-in for FirebaseApp (firebase-common): the default app of this process. All Firebase state
// (database tree, signed-in user, remote config) hangs off it; a new application context (a new
// process start, e.g. a new Robolectric test) gives a fresh app with empty state.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp current;

    private final Context applicationContext;
    /** The Application that was running when this app was made; another one means a new process. */
    private final Object process;

    private FirebaseApp(Context applicationContext, Object process) {
        this.applicationContext = applicationContext;
        this.process = process;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never returns null here; the real call returns null when no Firebase options are found
        // in the app's resources.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Object process = runningApplication();
        // A new application context or Application replaces the app here; the real SDK keeps its
        // first default app.
        if (current == null || current.applicationContext != appContext || isStale(current, process)) {
            current = new FirebaseApp(appContext, process);
        }
        return current;
    }

    public static synchronized FirebaseApp getInstance() {
        if (current == null || isStale(current, runningApplication())) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process "
                    + processName() + ". Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return current;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static boolean isStale(FirebaseApp app, Object running) {
        return running != null && app.process != null && running != app.process;
    }

    /** The process's Application as the host knows it (null when it cannot tell). */
    private static Object runningApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String processName() {
        try {
            return Application.getProcessName();
        } catch (Throwable t) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "FirebaseApp{[DEFAULT], " + applicationContext.getPackageName() + "}";
    }
}
