// Stand-in for Firebase Authentication's AuthCredential: a provider id and the token it handed out.
package com.google.firebase.auth;

/**
 * Has no getProvider(), unlike Firebase's AuthCredential.
 */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
