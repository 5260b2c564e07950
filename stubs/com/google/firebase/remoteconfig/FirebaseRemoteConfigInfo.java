// Stand-in for Firebase Remote Config's info: the settings in force.
package com.google.firebase.remoteconfig;

/**
 * Lacks the Firebase info's fetch status and time.
 */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
