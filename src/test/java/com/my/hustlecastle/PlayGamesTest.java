/*
 * Covers Play Games sign-in through GmsAuthorization and the leaderboard and achievement calls in
 * Achievements. The device is set up with the Play services package and one Google account. Each
 * outcome is read as the last UnityPlayer message after the main looper is idled. A sign-in
 * message carries a state (START, UA or NUA), the player id and two name fields. Signing in is
 * also needed to open windows, and scores and achievements are accepted only for the signed-in
 * player id.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Sign-in, leaderboards and achievements through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private HustleCastleActivity activity;

    @Before
    public void deviceWithPlayServicesAndAGoogleAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the com.google.android.gms package makes Play services present.
        // windowsStayClosedWithoutPlayServices removes it again.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // An account of type com.google is what sign-in needs: the tests that remove all accounts
        // get AuthenticationCancelled.
        shadowOf(AccountManager.get(app)).addAccount(new Account("sir.lancelot@gmail.com", "com.google"));
        // The activity is built after the package and the account exist. Its start-up sends the
        // START message that the first test reads.
        activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
    }

    /** Play Games tasks answer on the main thread. */
    private static String lastMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = UnityPlayer.sentMessages();
        return sent.get(sent.size() - 1);
    }

    /** Signs in and returns the player id the game received. */
    private static String signIn() {
        GmsAuthorization.authenticate(true, false);
        // A limit of -1 keeps trailing empty fields, so field 3 is the player id even when later
        // fields are empty. Field 1 is the callback name.
        String[] fields = lastMessage().split("\\|", -1);
        assertEquals("ContinueAccountsProcessGoogle", fields[1]);
        return fields[3];
    }

    @Test
    public void signInReportsThePlayerAndIsRememberedAtNextStart() {
        // Right after start nobody is signed in, so START goes out with an empty id and empty
        // names.
        assertEquals("MainObject|ContinueAccountsProcessGoogle|START|||", lastMessage());
        assertFalse(GmsAuthorization.isAuthorized());

        String playerId = signIn();
        assertFalse(playerId.isEmpty());
        assertEquals("MainObject|ContinueAccountsProcessGoogle|UA|" + playerId + "|sir.lancelot|sir.lancelot", lastMessage());
        assertTrue(GmsAuthorization.isAuthorized());

        // Already connected: the player is only refreshed.
        GmsAuthorization.authenticate(false, true);
        assertEquals("MainObject|ContinueAccountsProcessGoogle|NUA|" + playerId + "|sir.lancelot|sir.lancelot", lastMessage());

        // A fresh activity reports START with the same player and names, so the sign-in outlives
        // the first activity.
        Robolectric.buildActivity(HustleCastleActivity.class).setup();
        assertEquals("MainObject|ContinueAccountsProcessGoogle|START|" + playerId + "|sir.lancelot|sir.lancelot", lastMessage());
    }

    @Test
    public void signInWithoutAGoogleAccountIsCancelled() {
        // With no account left, interactive sign-in ends in AuthenticationCancelled with an empty
        // argument, and the client stays unauthorized.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        GmsAuthorization.authenticate(true, false);
        assertEquals("MainObject|AuthenticationCancelled|", lastMessage());
        assertFalse(GmsAuthorization.isAuthorized());
    }

    @Test
    public void aPlayerLookupThatFailsAfterSignInIsCancelled() {
        signIn();
        // Removing the account after sign-in makes the refresh's player lookup fail, and that is
        // reported the same way as a cancelled sign-in.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        GmsAuthorization.authenticate(false, true);
        assertEquals("MainObject|AuthenticationCancelled|", lastMessage());
    }

    @Test
    public void windowsOpenScoresAndAchievementsGoToThePlayerOnly() throws Exception {
        // Not signed in: opening a window starts sign-in instead.
        Achievements.openAchievements();
        // No window was started, so the last message is the sign-in result and field 3 is the
        // player id used below.
        String playerId = lastMessage().split("\\|")[3];
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(GmsAuthorization.isAuthorized());

        Achievements.openLeaderboards();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
        // Request codes are pinned: 9004 for leaderboards and 9003 for achievements.
        assertEquals(9004, leaderboards.requestCode);
        Achievements.openAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The score is accepted and stored as 17 under this key because the id passed matches the
        // signed-in player.
        assertTrue(Achievements.submitPvPWins(playerId, 17));
        assertEquals(Long.valueOf(17), PlayGames.scores.get("CgkI0Yi9hoEHEAIQuAE"));
        // Another player's score is refused.
        assertFalse(Achievements.submitDefenceWins("someone-else", 5));
        assertNull(PlayGames.scores.get("CgkI0Yi9hoEHEAIQuQE"));
        // This unlock uses another player's id, so ach_never must stay locked, as checked below.
        Achievements.unlockAchievements("someone-else", "ach_never");

        // Unlocks, then "id:steps" pairs: bad steps are logged, missing or non-positive steps dropped.
        Achievements.unlockAchievementsAndSetProgress(playerId, "ach_first_blood|ach_builder",
                "ach_bad:x|ach_bare|ach_zero:0|ach_minus:-2|ach_farmer:3:extra");
        // Steps are applied in the background, so this waits up to 500 × 10 ms for ach_farmer.
        // Trace of the steps string: ach_bad:x fails to parse, ach_bare has no steps, ach_zero:0
        // and ach_minus:-2 are not positive, and ach_farmer:3:extra keeps 3 and ignores the third
        // field.
        for (int i = 0; i < 500 && !PlayGames.steps.containsKey("ach_farmer"); i++) {
            Thread.sleep(10);
        }
        assertEquals(Integer.valueOf(3), PlayGames.steps.get("ach_farmer"));
        assertTrue(PlayGames.unlocked.containsKey("ach_first_blood"));
        assertTrue(PlayGames.unlocked.containsKey("ach_builder"));
        assertFalse(PlayGames.unlocked.containsKey("ach_never"));
        for (String dropped : new String[] {"ach_bad", "ach_bare", "ach_zero", "ach_minus"}) {
            assertFalse(dropped, PlayGames.steps.containsKey(dropped));
        }
    }

    @Test
    public void windowsStayClosedWithoutPlayServices() {
        // Without the Play services package, opening a window starts no activity and sends no
        // message, not even a sign-in attempt.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        int before = UnityPlayer.sentMessages().size();
        Achievements.openLeaderboards();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(before, UnityPlayer.sentMessages().size());
    }
}
