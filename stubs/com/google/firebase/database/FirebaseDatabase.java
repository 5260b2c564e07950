// Stand-in for the Firebase Realtime Database SDK: a real in-memory tree per FirebaseApp (so per
// process), no server. See Repo for how writes and events work.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    /**
     * Held only in memory, so every new process starts with an empty tree; Firebase syncs the data
     * with its server.
     */
    private final Repo repo = new Repo();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /** The database of the default FirebaseApp; throws IllegalStateException if there is none. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Nodes.parsePath(path));
    }
}
