// Stand-in for Firebase App Indexing's Action: a user action (see builders.Actions).
package com.google.firebase.appindexing;

public interface Action {
}
