/*
 * Opens the Google Play Games list of leaderboards, first signing the player in when needed and
 * sending the current level as a score. showLeaderboard starts the sign-in activity when no
 * account is signed in. The hosting activity must pass its results to activityResult, which
 * reopens the leaderboard after a successful sign-in. The shared isRating flag decides whether
 * that reopening happens, and a failed sign-in clears it. Both screens are launched only when the
 * given context is an Activity.
 */
package com.garbevan.guessdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CustomPlayService {


    // Request code to use when launching the resolution activity
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Starts true and is only ever set to false, after a failed sign-in; from then on a later
     * successful sign-in no longer opens the leaderboard by itself.
     */
    public Boolean isRating = true;

    public void activityResult(int requestCode, int resultCode, Intent data, Context context) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (isRating) {
                    showLeaderboard(context);
                }
            } catch (ApiException apiException) {
                isRating = false;
            }
        }
    }

    private boolean isSignedIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    private void startSignInIntent(Context context) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Intent intent = signInClient.getSignInIntent();
        // With a non-Activity context nothing is launched, so no sign-in takes place and
        // activityResult is never reached.
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, RC_SIGN_IN);

    }

    public void showLeaderboard(final Context context) {
        if (!isSignedIn(context)) {
            startSignInIntent(context);
            return;
        }

        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        if (isSignedIn(context)) {
                            // Sends GetLevel minus one to the leaderboard whose ID is the level
                            // string resource; for example, a level of 7 submits 6.
                            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                    .submitScore(context.getString(R.string.level), Constant.GetLevel(context) - 1);

                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        }
                    }
                });
    }

}
