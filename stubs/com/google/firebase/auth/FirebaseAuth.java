// Stand-in for Firebase Authentication: a plain sign-in without a server. signInWithCredential
// succeeds for a credential with a non-empty token (uid derived from provider and token) and fails
// otherwise; the user stays signed in for the process (the FirebaseApp) until signOut. Tasks are the
// real play-services-tasks ones, completed from a main-looper post; auth-state listeners are told
// from main-looper posts when added and on each sign-in and sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept only in memory, so a new process starts signed out; Firebase Authentication persists
     * the signed-in user across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** The auth of the default FirebaseApp; throws IllegalStateException if there is none. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        Objects.requireNonNull(credential, "credential must not be null");
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            // Any non-empty token signs in here, with no check at all; Firebase Authentication
            // sends the credential to its server, which rejects tokens it cannot verify.
            if (credential.token == null || credential.token.isEmpty()) {
                result.setException(new IllegalArgumentException(
                        "The supplied auth credential is malformed or has expired."));
                return;
            }
            // The uid here is the first 28 hex digits of SHA-256 over provider and token, so a new
            // token for the same account gives a new user; in Firebase the server assigns the uid
            // per account.
            FirebaseUser user = new FirebaseUser(uidFor(credential));
            currentUser = user;
            notifyListeners();
            result.setResult(() -> user);
        });
        return result.getTask();
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) tell(listener);
    }

    /** Posts the call; a listener removed before it runs is not called. */
    private void tell(AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    /** Same provider and token, same uid: a hex SHA-256 digest cut to 28 characters. */
    private static String uidFor(AuthCredential credential) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((credential.provider + ":" + credential.token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
