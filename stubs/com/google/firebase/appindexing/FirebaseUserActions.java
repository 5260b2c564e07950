// Stand-in for Firebase App Indexing's FirebaseUserActions: keeps the actions started and not yet
// ended; the returned tasks are already complete. One instance per FirebaseApp.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final FirebaseApp app;
    private final List<Action> started = new ArrayList<>();

    private FirebaseUserActions(FirebaseApp app) {
        this.app = app;
    }

    /** The user actions of the default FirebaseApp; throws IllegalStateException if there is none. */
    public static synchronized FirebaseUserActions getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseUserActions(app);
        return instance;
    }

    public synchronized Task<Void> start(Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> end(Action action) {
        started.remove(action);
        return Tasks.forResult(null);
    }
}
