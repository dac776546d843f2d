/*
 * Keeps Play Games sign-in state in one shared instance and reports it to the Unity object
 * MainObject. onCreate initializes the SDK and checks for an existing sign-in, while authenticate
 * posts an explicit sign-in to the UI thread. Once connected, both paths fetch the current player,
 * store its id and send tag|id|name|name to ContinueAccountsProcessGoogle. As a result,
 * isPlayerConnected becomes true only after that fetch succeeds. Failures send either an empty
 * START answer or AuthenticationCancelled.
 */
package com.my.hustlecastle;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

public class GmsAuthorization {

    private static final String TAG = GmsAuthorization.class.getName();

    public static final GmsAuthorization instance = new GmsAuthorization();

    /**
     * Written from task callbacks and read by Achievements; playerId stays empty until a player
     * fetch succeeds.
     */
    private boolean isConnected = false;
    private String playerId = "";

    void onCreate() {
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);

        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated =
                    (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) {
                Log.d(TAG, "PlayGames GamesSignInClient.isAuthenticated true");
                isConnected = true;

                ContinueAccountsProcessGoogle("START");
            } else {
                isConnected = false;
                playerId = "";
                Log.d(TAG, "PlayGames GamesSignInClient.isAuthenticated false");
                // START followed by three empty fields matches the four-part shape of the success
                // message.
                UnityPlayer.UnitySendMessage("MainObject", "ContinueAccountsProcessGoogle","START|||");
            }
        });
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isPlayerConnected(String pPlayerId) {
        return isConnected && playerId.equals(pPlayerId);
    }

    /**
     * Cached Play services result; after the first check, the same answer is reused for the rest
     * of the process.
     */
    private Boolean playServicesAvailable;

    @SuppressWarnings("all")
    private boolean checkPlayServices(final boolean userInteractive) {
        if (playServicesAvailable != null)
            return playServicesAvailable;

        int playServicesResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                UnityPlayer.currentActivity.getApplicationContext());
        if (playServicesResult != ConnectionResult.SUCCESS) {
            playServicesAvailable = Boolean.FALSE;
            return false;
        }
        playServicesAvailable = Boolean.TRUE;
        return true;
    }

    @SuppressWarnings("all")
    private void signInClicked(final boolean fromUserInput, final boolean selectAccounts) {
        Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, fromUserInput: " + fromUserInput);

        if (!checkPlayServices(fromUserInput)) {
            Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, play services not available.");
            return;
        }

        if (isConnected()) {
            ContinueAccountsProcessGoogle(fromUserInput ? "UA" : "NUA");

            return;
        }

        Log.d(TAG, "PlayGames GmsAuthorization::signInClicked, calling connect, fromUserInput: " + fromUserInput);

        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).signIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // A successful task can still report not authenticated, and Unity receives that
                // case as a cancellation.
                isConnected = task.getResult().isAuthenticated();
                Log.d(TAG, "PlayGames GamesSignInClient.signIn successful isAuthenticated() = " + isConnected);

                if (isConnected) {
                    ContinueAccountsProcessGoogle(fromUserInput ? "UA" : "NUA");
                }else {
                    UnityPlayer.UnitySendMessage("MainObject", "AuthenticationCancelled", "");
                }

            } else {
                Log.e(TAG, "PlayGames GamesSignInClient.signIn fail");
                if (task.getException() != null) {
                    Log.e(TAG, task.getException().getMessage(), task.getException());
                }

                // Clearing both fields makes isPlayerConnected false for every id.
                isConnected = false;
                playerId = "";

                UnityPlayer.UnitySendMessage("MainObject", "AuthenticationCancelled", "");
            }
        });
    }

    private void ContinueAccountsProcessGoogle(String pStart) {
        PlayGames.getPlayersClient(UnityPlayer.currentActivity).getCurrentPlayer().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "PlayGames PlayersClient.getCurrentPlayer successful");
                Player currentUser = task.getResult();
                // playerId is stored before Unity is told, so score or achievement calls made for
                // this id in response pass isPlayerConnected.
                playerId = currentUser.getPlayerId();

                // The display name fills both of the last two fields, so a start yields, for
                // example, START|abc|Knight|Knight.
                String message = pStart + "|" + currentUser.getPlayerId() + "|" + currentUser.getDisplayName()
                        + "|" + currentUser.getDisplayName();
                UnityPlayer.UnitySendMessage("MainObject", "ContinueAccountsProcessGoogle", message);

            } else {
                Log.e(TAG, "PlayGames PlayersClient.getCurrentPlayer fail");
                playerId = "";
                if (task.getException() != null) {
                    Log.e(TAG, task.getException().getMessage(), task.getException());
                }
                // The start flow waits for its own empty answer; a sign-in hears a cancellation.
                if ("START".equals(pStart)) {
                    UnityPlayer.UnitySendMessage("MainObject", "ContinueAccountsProcessGoogle", "START|||");
                } else {
                    UnityPlayer.UnitySendMessage("MainObject", "AuthenticationCancelled", "");
                }
            }
        });
    }

    /**
     * Only logs; no stored state changes.
     */
    public static void resetUserRefusedLogin() {
        Log.w(TAG, "PlayGames resetUserRefusedLogin");
    }

    /**
     * suppressDialog is passed on as signInClicked's selectAccounts argument.
     */
    public static void authenticate(final boolean fromUserInput, final boolean suppressDialog)
    {
        Log.d(TAG, "PlayGames authenticate");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                instance.signInClicked(fromUserInput, suppressDialog);
            }
        });
    }

    /**
     * Only logs; isConnected and playerId are left as they are, so isAuthorized keeps its value.
     */
    public static void logout()
    {
        Log.w(TAG, "PlayGames logout");
    }

    public static boolean isAuthorized()
    {
        return instance.isConnected();
    }
}
