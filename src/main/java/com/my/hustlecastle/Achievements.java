/*
 * Bridges game calls to Google Play Games leaderboards and achievements, acting on Unity's current
 * activity. Opening a UI first checks that Play services are available and that GmsAuthorization
 * reports a connection. If there is no connection, it starts a sign-in and returns, and the UI
 * intent otherwise arrives asynchronously. Score and achievement updates go ahead only when
 * GmsAuthorization's stored player id equals the caller's. Achievement batches run on a new
 * background thread and are pipe-separated strings, with each progress entry written as id:steps.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

public class Achievements {
    private static final String TAG = Achievements.class.getName();
    /**
     * These request codes are both the selector tested in openWindow and the code passed to
     * startActivityForResult, so the two values must stay distinct.
     */
    private static final int REQUEST_CODE_ACHIEVEMENTS_UI = 9003;
    private static final int REQUEST_CODE_LEADERBOARDS_UI = 9004;
    
    public static void openLeaderboards() {
        Log.d(TAG, "PlayGames Achievements.openLeaderboards");
        openWindow(REQUEST_CODE_LEADERBOARDS_UI);
    }

    public static void openAchievements() {
        Log.d(TAG, "PlayGames Achievements.openAchievements");
        openWindow(REQUEST_CODE_ACHIEVEMENTS_UI);
    }

    public static void openQuests() {
        // Returns at once; no quest UI is opened.
        return;
    }

    @SuppressWarnings("all")
    private static void openWindow(int requestCode) {
        try {
            int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());
            if (available != ConnectionResult.SUCCESS) {
                Log.d(TAG, "PlayGames Achievements.openWindow GooglePlayServices not available");
                return;
            }

            if (!GmsAuthorization.instance.isConnected()) {
                Log.d(TAG, "PlayGames Achievements.openWindow GooglePlayServices not connected");

                GmsAuthorization.authenticate(true, false);
                return;
            }

            if (requestCode == REQUEST_CODE_LEADERBOARDS_UI) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(intent -> {
                            UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARDS_UI);
                        });
            } else if (requestCode == REQUEST_CODE_ACHIEVEMENTS_UI) {
                PlayGames.getAchievementsClient(UnityPlayer.currentActivity)
                        .getAchievementsIntent()
                        .addOnSuccessListener(intent -> {
                            UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS_UI);
                        });
            }

        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    @SuppressWarnings("all")
    public static boolean submitPvPWins(String pPlayerId, int pScore) {
        Log.d(TAG, "PlayGames Achievements.submitPvPWins " + pScore);
        return submitRatingToLeaderboard(pPlayerId, "CgkI0Yi9hoEHEAIQuAE", pScore);
    }

    @SuppressWarnings("all")
    public static boolean submitDefenceWins(String pPlayerId, int pScore) {
        Log.d(TAG, "PlayGames Achievements.submitDefenceWins " + pScore);
        return submitRatingToLeaderboard(pPlayerId, "CgkI0Yi9hoEHEAIQuQE", pScore);
    }

    @SuppressWarnings("all")
    private static boolean submitRatingToLeaderboard(String pPlayerId, String leaderboardId, int pScore) {
        if (!GmsAuthorization.instance.isPlayerConnected(pPlayerId)) {
            return false;
        }
        
        try {
            Log.d(TAG, "PlayGames Achievements.submitRatingToLeaderboard submitScore");
            PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).submitScore(leaderboardId, pScore);
            return true;
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
            return false;
        }
    }

    public static void unlockAchievementsAndSetProgress(String pPlayerId, final String pUnlockAchievements, final String pAchievementsProgress) {
        Log.d(TAG, "PlayGames Achievements.unlockAchievementsAndSetProgress pUnlockAchievements=" + pUnlockAchievements + " pAchievementsProgress=" + pAchievementsProgress);

        if (!GmsAuthorization.instance.isPlayerConnected(pPlayerId)) {
            return;
        }

        // Unlocks run before progress updates on the same thread, so their order within one call
        // is kept; the player check runs on the caller's thread before the thread starts.
        new Thread() {
            public void run() {
                unlockAchievementsInternal(pUnlockAchievements);
                setAchievementsProgressInternal(pAchievementsProgress);
            }
        }.start();
    }

    public static void unlockAchievements(String pPlayerId, final String pAchievements) {
        Log.d(TAG, "PlayGames Achievements.unlockAchievements achievements=" + pAchievements);

        if (!GmsAuthorization.instance.isPlayerConnected(pPlayerId)) {
            return;
        }

        new Thread() {
            public void run() {
                unlockAchievementsInternal(pAchievements);
            }
        }.start();
    }

    private static void unlockAchievementsInternal(String pAchievements) {
        // split takes a regex, so the pipe is escaped; for "a|b" this unlocks a and then b. An
        // empty string yields one empty id, which is still passed on.
        String[] split = pAchievements.split("\\|");
        for (int i = 0; i < split.length; i++) {
            String id = split[i];
            unlockAchievement(id);
        }
    }

    public static void setAchievementsProgress(String pPlayerId, final String pAchievementsProgress) {
        Log.d(TAG, "PlayGames Achievements.setAchievementsProgress achievementsProgress=" + pAchievementsProgress);

        if (!GmsAuthorization.instance.isPlayerConnected(pPlayerId)) {
            return;
        }

        new Thread() {
            public void run() {
                setAchievementsProgressInternal(pAchievementsProgress);
            }
        }.start();
    }

    private static void setAchievementsProgressInternal(String pAchievementsProgress) {
        // For "x:3|y:abc|z", x is set to 3 steps, y logs a parse failure, and z is skipped for
        // having no colon; any text after a second colon is ignored.
        String[] split = pAchievementsProgress.split("\\|");
        for (int i = 0; i < split.length; i++) {
            String progress = split[i];
            String[] progressSplit = progress.split(":");
            if (progressSplit.length >= 2) {
                try {
                    int steps = Integer.parseInt(progressSplit[1]);
                    setAchievementProgress(progressSplit[0], steps);
                } catch (Exception e) {
                    Log.e(TAG, "setAchievementsProgress: fail setAchievementProgress progress: " + progress);
                }
            }
        }
    }

    private static void unlockAchievement(String achievmentId) {
        try {
            // Exceptions are caught per id, so one failing id does not stop the rest of the batch.
            PlayGames.getAchievementsClient(UnityPlayer.currentActivity).unlock(achievmentId);
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }

    private static void setAchievementProgress(String achievmentId, int steps) {
        // Zero or negative step counts are dropped without calling the client.
        if (steps <= 0)
            return;

        try {
            PlayGames.getAchievementsClient(UnityPlayer.currentActivity).setSteps(achievmentId, steps);
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getMessage(e));
        }
    }
}
