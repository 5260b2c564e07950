// Stand-in for the Firebase Realtime Database SDK's Query: a path in the in-memory tree with an
// optional orderByChild; listeners are kept by the tree (Repo) and called on the main looper.
package com.google.firebase.database;

import java.util.List;
import java.util.Objects;

public class Query {
    final Repo repo;
    final List<String> path;
    /** The child path the children are ordered by; null for key order. */
    final List<String> orderByChild;

    Query(Repo repo, List<String> path, List<String> orderByChild) {
        this.repo = repo;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public Query orderByChild(String path) {
        List<String> childPath = Nodes.parsePath(path);
        if (childPath.isEmpty()) throw new IllegalArgumentException("Can't use empty path, use orderByValue() instead!");
        // A second orderByChild just replaces the first here; Firebase throws
        // IllegalArgumentException when orderBy calls are combined.
        return new Query(repo, this.path, childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueListener(this, Objects.requireNonNull(listener, "listener must not be null"), false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addValueListener(this, Objects.requireNonNull(listener, "listener must not be null"), true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildListener(this, Objects.requireNonNull(listener, "listener must not be null"));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, Objects.requireNonNull(listener, "listener must not be null"));
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeListener(this, Objects.requireNonNull(listener, "listener must not be null"));
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    DataSnapshot snapshotOf(Object node) {
        return new DataSnapshot(getRef(), node, orderByChild);
    }
}
