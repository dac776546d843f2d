package com.my.hustlecastle;

import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native edit boxes that Unity places over its view, and the keyboard state reported back to the
 * Unity object named in init.
 */
public class NativeEditBoxHandler {

    private static final String LOG_TAG = "NativeEditBox";

    private static String unityObjectName;
    private static final SparseArray<EditText> editBoxes = new SparseArray<>();
    private static int lastId;

    /** Called on resume: starts keyboard tracking on the top view. */
    public static void init(String unityObject) {
        unityObjectName = unityObject;
        KeyboardController.initialize(AndroidCoreActivity.instance.getTopViewGroup());
    }

    /** Called on pause: hides the keyboard, stops tracking and removes every edit box. */
    public static void destroy() {
        KeyboardController.destroy();
        for (int i = 0; i < editBoxes.size(); i++) {
            EditText edit = editBoxes.valueAt(i);
            if (edit.getParent() != null)
                ((ViewGroup) edit.getParent()).removeView(edit);
        }
        editBoxes.clear();
    }

    public static boolean containsAnyEditBox() {
        return editBoxes.size() > 0;
    }

    /** Unity: adds an edit box over the game view and returns its id. */
    public static int create() {
        EditText edit = new EditText(AndroidCoreActivity.instance);
        AndroidCoreActivity.instance.getTopViewGroup().addView(edit);
        editBoxes.put(++lastId, edit);
        return lastId;
    }

    /** Unity: focuses the edit box and opens the keyboard for it. */
    public static void showKeyboard(int id) {
        KeyboardController.showKeyboard(editBoxes.get(id));
    }

    /** Unity: removes one edit box, closing the keyboard if it was the focused one. */
    public static void remove(int id) {
        EditText edit = editBoxes.get(id);
        if (edit == null)
            return;
        if (edit.isFocused())
            KeyboardController.hideKeyboard(edit);
        editBoxes.remove(id);
        if (edit.getParent() != null)
            ((ViewGroup) edit.getParent()).removeView(edit);
    }

    /** Sends whether the keyboard is open and its rectangle (fractions of the game view). */
    public static void sendKeyboardStateToUnity(boolean cancelled) {
        try {
            JSONObject state = new JSONObject()
                    .put("opened", KeyboardController.isKeyboardOpened())
                    .put("cancelled", cancelled)
                    .put("left", KeyboardController.getCurrentKeyboardLeft())
                    .put("width", KeyboardController.getCurrentKeyboardWidth())
                    .put("height", KeyboardController.getCurrentKeyboardHeight());
            UnityPlayer.UnitySendMessage(unityObjectName, "OnKeyboardStateChanged", state.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, ExceptionUtils.getMessage(e), e);
        }
    }
}
