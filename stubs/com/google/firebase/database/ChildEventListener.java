// Stand-in for the Firebase Realtime Database SDK's ChildEventListener (called on the main looper;
// previousChildName is the key of the previous sibling in the query's order, null for the first).
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called here: the in-memory tree has no server rules to refuse a read. */
    void onCancelled(DatabaseError error);
}
