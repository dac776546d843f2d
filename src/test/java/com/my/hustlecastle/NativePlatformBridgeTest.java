/*
 * Calls NativePlatformBridge's static entry points on a started activity and checks what they
 * leave behind: dynamic shortcuts, native alert dialogs, the share chooser and the advertising id.
 * Answers to the game are read from UnityPlayer.sentMessages(), where each entry is
 * object|method|argument. Tests note the list size before an action so only new messages are
 * compared. Dialog answers and the advertising id arrive later, so the tests idle the main looper
 * or poll.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePlatformBridgeTest {

    private HustleCastleActivity activity;

    @Before
    public void startGame() {
        // setup() creates, starts and resumes the activity, and shareText's chooser is later read
        // from this activity's shadow.
        activity = Robolectric.buildActivity(HustleCastleActivity.class).setup().get();
    }

    /**
     * Returns the dynamic shortcut ids in order. It also checks that each shortcut's intent
     * targets HustleCastleActivity and carries the shortcut's own id as the SHORTCUT_ACTION extra.
     */
    private List<String> shortcutIds() {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(activity)) {
            ids.add(shortcut.getId());
            assertEquals(shortcut.getId(), shortcut.getIntent().getStringExtra("SHORTCUT_ACTION"));
            assertEquals(HustleCastleActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        }
        return ids;
    }

    @Test
    public void shortcutsAreReplacedByFullGroupsOfFour() {
        // The argument is id|label|description|icon groups joined by '|'. Each call replaces the
        // whole set, so this 'start' shortcut is gone after the next call.
        NativePlatformBridge.shortcutActionsInit("start|Start|Start the game|shortcut_icon_start");
        // Two full groups; the trailing "quests" field is ignored.
        NativePlatformBridge.shortcutActionsInit(
                "attack|Attack|Go to battle|shortcut_icon_attack|food|Food|Collect food|shortcut_icon_food|quests");
        assertEquals(List.of("attack", "food"), shortcutIds());

        // An icon name with no drawable ends the loop; shortcuts pushed before it stay.
        NativePlatformBridge.shortcutActionsInit(
                "quests|Quests|Open quests|shortcut_icon_quests|bad|Bad|Bad icon|no_such_icon|food|Food|Collect food|shortcut_icon_food");
        // The earlier attack/food set is replaced too, and the food group after the bad icon never
        // becomes a shortcut.
        assertEquals(List.of("quests"), shortcutIds());
    }

    @Test
    public void dialogAnswersTrueOrFalseOnceAndAReplacedDialogSendsNothing() {
        // An empty title is accepted. This first dialog is the one the second call replaces.
        NativePlatformBridge.showNativeDialog("OnQuitAnswer", "", "Quit?", "Yes", "No");
        AlertDialog replaced = ShadowAlertDialog.getLatestAlertDialog();
        NativePlatformBridge.showNativeDialog("OnQuitAnswer", "Castle", "Quit?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only one dialog shows at a time, because the second showNativeDialog dismissed the
        // first.
        assertFalse(replaced.isShowing());
        assertTrue(dialog.isShowing());

        // Counting first lets the check below compare only what the click sent.
        int before = UnityPlayer.sentMessages().size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message: the positive button sends 'true' to MainObject under the callback
        // name given as the first argument.
        assertEquals(List.of("MainObject|OnQuitAnswer|true"),
                UnityPlayer.sentMessages().subList(before, UnityPlayer.sentMessages().size()));

        NativePlatformBridge.showNativeDialog("OnQuitAnswer", "Castle", "Quit?", "Yes", "No");
        // Cancelling the dialog without a button press answers 'false'.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MainObject|OnQuitAnswer|false",
                UnityPlayer.sentMessages().get(UnityPlayer.sentMessages().size() - 1));

        // Removed (as on pause): no answer is sent.
        NativePlatformBridge.showNativeDialog("OnQuitAnswer", "Castle", "Quit?", "Yes", "No");
        before = UnityPlayer.sentMessages().size();
        // removeAlertDialog dismisses the dialog without answering, so the message count must stay
        // the same.
        NativePlatformBridge.removeAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before, UnityPlayer.sentMessages().size());
    }

    @Test
    public void shareTextOpensAChooserForPlainText() {
        // The started activity is a chooser, not the send intent itself. The ACTION_SEND
        // plain-text intent is nested in its EXTRA_INTENT.
        NativePlatformBridge.shareText("Join my castle!");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join my castle!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void advertisingIdReachesTheGameWithoutDashes() throws Exception {
        // The id reaches the game from another thread, so this polls up to 500 times at 10 ms,
        // about 5 s, for a SetAdvertisingId message.
        NativePlatformBridge.afterInitMRGS();
        String message = null;
        for (int i = 0; i < 500 && message == null; i++) {
            for (String m : UnityPlayer.sentMessages()) {
                if (m.startsWith("MainObject|SetAdvertisingId|")) message = m;
            }
            Thread.sleep(10);
        }
        // The id read directly still has its dashes. The game gets the same id with every dash
        // removed, so a-b-c becomes abc.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertTrue(id.contains("-"));
        assertEquals("MainObject|SetAdvertisingId|" + id.replace("-", ""), message);
    }
}
