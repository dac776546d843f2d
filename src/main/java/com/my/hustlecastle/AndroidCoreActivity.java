/*
 * Base Unity activity that wires lifecycle events to the game's native helpers. On creation and on
 * each new intent, it forwards a shortcut action extra to the Unity object MainObject through
 * ShortcutPressed. Creation also starts the Play Games sign-in check and the in-app update helper.
 * Pausing tears down the native edit box and any alert dialog before the Unity player pauses,
 * resuming sets the edit box handler up again after the player resumes, and permission results are
 * relayed to Permissions.
 */
package com.my.hustlecastle;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public abstract class AndroidCoreActivity extends UnityPlayerActivity {

    static String SHORTCUT_ACTION = "SHORTCUT_ACTION";
	/**
	 * Static reference to the running activity; it is assigned in HustleCastleActivity.onCreate,
	 * not in this class.
	 */
	public static AndroidCoreActivity instance;

    /**
     * Returns the Unity player's root view cast to ViewGroup, a container that other views can be
     * added to.
     */
    public ViewGroup getTopViewGroup() { return (ViewGroup) mUnityPlayer.getView(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getStringExtra(SHORTCUT_ACTION);
        if(action != null){
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", action);
        }

        // Runs after super.onCreate because GmsAuthorization works through
        // UnityPlayer.currentActivity.
        GmsAuthorization.instance.onCreate();

        InAppUpdateHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        // Failures in either cleanup are swallowed so that super.onPause is always reached.
        try{
            NativeEditBoxHandler.destroy();

            NativePlatformBridge.removeAlertDialog();
        }
        catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Helpers are set up again only after the Unity player has resumed; any exception is
        // ignored.
        try {
            NativeEditBoxHandler.init("NativeEditBoxHandler");

            InAppUpdateHelper.onResume();
        } catch (Exception e) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra(SHORTCUT_ACTION);
        if(action != null) {
            UnityPlayer.UnitySendMessage("MainObject", "ShortcutPressed", action);
        }
    }
}
