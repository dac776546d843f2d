// Stand-in for Play Games Services v2 (not the real SDK): the signed-in player is the device's Google
// account (AccountManager, type com.google); sign-in is remembered per app; scores, unlocks and steps are
// kept in memory and UI requests come back as intents naming the screen.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs in the first Google account AccountManager lists and records its name in preferences;
 * isAuthenticated and getCurrentPlayer succeed only while that same account is still listed first,
 * and score and achievement calls only write the static maps below.
 */
public final class PlayGames {

    /**
     * These maps live only in this process's memory, unlike the real SDK, which sends scores and
     * achievements to Play Games services.
     */
    public static final Map<String, Long> scores = new ConcurrentHashMap<>();
    public static final Map<String, Integer> steps = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> unlocked = new ConcurrentHashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    private static Account account(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0] : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE);
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }

    public static class AuthenticationResult {
        private final boolean authenticated;

        AuthenticationResult(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }
    }

    public static class GamesSignInClient {
        private final Activity activity;

        GamesSignInClient(Activity activity) {
            this.activity = activity;
        }

        /** Signed in when the account that signed in before is still on the device. */
        public Task<AuthenticationResult> isAuthenticated() {
            checkInitialized();
            Account account = account(activity);
            String last = prefs(activity).getString("account", null);
            return Tasks.forResult(new AuthenticationResult(account != null && account.name.equals(last)));
        }

        /** Interactive sign-in: succeeds with the device's Google account, fails without one. */
        public Task<AuthenticationResult> signIn() {
            checkInitialized();
            Account account = account(activity);
            if (account == null) {
                return Tasks.forException(new IllegalStateException("No Google account on the device"));
            }
            prefs(activity).edit().putString("account", account.name).apply();
            return Tasks.forResult(new AuthenticationResult(true));
        }
    }

    public static class PlayersClient {
        private final Activity activity;

        PlayersClient(Activity activity) {
            this.activity = activity;
        }

        public Task<Player> getCurrentPlayer() {
            Account account = account(activity);
            if (account == null || !account.name.equals(prefs(activity).getString("account", null))) {
                return Tasks.forException(new IllegalStateException("Not signed in"));
            }
            final String id = "g" + Integer.toHexString(account.name.hashCode());
            final String name = account.name.split("@")[0];
            return Tasks.forResult(new Player() {
                public String getPlayerId() {
                    return id;
                }

                public String getDisplayName() {
                    return name;
                }
            });
        }
    }

    public static class LeaderboardsClient {
        public Task<Intent> getAllLeaderboardsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
        }

        /** Keeps the best score of each leaderboard. */
        public void submitScore(String leaderboardId, long score) {
            // Always keeps the higher score, unlike real leaderboards, which can be set to rank
            // lower scores as better.
            scores.merge(leaderboardId, score, Math::max);
        }
    }

    public static class AchievementsClient {
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }

        public void unlock(String achievementId) {
            unlocked.put(achievementId, Boolean.TRUE);
        }

        public void setSteps(String achievementId, int numSteps) {
            steps.merge(achievementId, numSteps, Math::max);
        }
    }
}
