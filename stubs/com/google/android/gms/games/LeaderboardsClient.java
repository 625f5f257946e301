/*
 * Stand-in for Google Play Games leaderboards: keeps the submitted scores in memory (logged as
 * they come) and gives the intent of the leaderboards screen.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private static final Map<String, Long> scores = new HashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        scores.put(leaderboardId, score);
        Log.i("Games", "submitScore " + leaderboardId + " " + score);
    }
}
