// Stand-in for the Firebase Realtime Database SDK's ValueEventListener (called on the main looper).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called here: the in-memory tree has no server rules to refuse a read. */
    void onCancelled(DatabaseError error);
}
