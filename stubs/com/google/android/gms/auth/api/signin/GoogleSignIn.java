/*
 * Stand-in for Google Play services sign-in. The sign-in screen's result intent signs the player
 * in; no result intent (the screen was cancelled) fails the task with an ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException("sign-in cancelled"));
        }
        signedInAccount = new GoogleSignInAccount();
        return Task.forResult(signedInAccount);
    }
}
