// Stand-in for Firebase Authentication's GoogleAuthProvider: wraps a Google sign-in token (the ID
// token, else the access token) in a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Keeps just one of the two tokens; Firebase's credential holds both.
        return new AuthCredential("google.com", idToken != null && !idToken.isEmpty() ? idToken : accessToken);
    }
}
