// Stand-in for Firebase Instance ID: a random token made once per FirebaseApp (so per process).
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final FirebaseApp app;
    private String token;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** The instance id of the default FirebaseApp; throws IllegalStateException if there is none. */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    /**
     * Makes a random token locally with no server registration, unlike the Firebase SDK, which may
     * return null until one arrives.
     */
    public synchronized String getToken() {
        if (token == null) {
            byte[] id = new byte[8], secret = new byte[96];
            SecureRandom random = new SecureRandom();
            random.nextBytes(id);
            random.nextBytes(secret);
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            token = b64.encodeToString(id) + ":APA91b" + b64.encodeToString(secret);
        }
        return token;
    }
}
