/*
 * Turns one runtime permission result into JSON (request code, granted list, denied list) and
 * sends it to the Unity object MainObject as OnRequestPermissionsResult. If building the JSON
 * throws, the error is logged and nothing is sent.
 */
package com.my.hustlecastle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Forwards runtime permission results to the game.
 */
public class Permissions {

    private static final String TAG = Permissions.class.getName();

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            JSONArray granted = new JSONArray();
            JSONArray denied = new JSONArray();
            // Stops at the shorter array, so a permission with no result code is left out of both
            // lists. Empty arrays send two empty lists.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).put(permissions[i]);
            }
            JSONObject result = new JSONObject()
                    .put("requestCode", requestCode)
                    .put("granted", granted)
                    .put("denied", denied);
            UnityPlayer.UnitySendMessage("MainObject", "OnRequestPermissionsResult", result.toString());
        } catch (JSONException e) {
            Log.e(TAG, ExceptionUtils.getMessage(e), e);
        }
    }
}
