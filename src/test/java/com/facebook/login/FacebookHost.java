/*
 * Builds, for tests, the intent FacebookActivity hands back when a login succeeds. It reads the
 * login request out of the intent that started that activity and answers with a token granting
 * exactly the permissions that request asked for.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * The host's part for Facebook sign-in (its request and result classes are package-private):
 * what FacebookActivity hands back when the user accepts the request it was started with.
 */
public final class FacebookHost {

    private FacebookHost() {
    }

    /** A successful answer to the started FacebookActivity: a token granting every permission asked for. */
    public static Intent answer(Intent started) {
        // The two extra keys must match the ones used when the request was packed; without a
        // request bundle this line throws.
        LoginClient.Request request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("facebook-token", request.getApplicationId(), "fb-user-1",
                request.getPermissions(), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The result is built from the same request, so the answer pairs with the login that
        // asked.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
    }
}
