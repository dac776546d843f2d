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

    /** Called on resume: starts keyboard tracking on the top view and puts the edit boxes back on it. */
    public static void init(String unityObject) {
        unityObjectName = unityObject;
        ViewGroup top = AndroidCoreActivity.instance.getTopViewGroup();
        KeyboardController.initialize(top);
        for (int i = 0; i < editBoxes.size(); i++) {
            EditText edit = editBoxes.valueAt(i);
            if (edit.getParent() == null)
                top.addView(edit);
        }
    }

    /**
     * Called on pause: hides the keyboard, stops tracking and takes every edit box off the view.
     * The boxes keep their ids; init puts them back.
     */
    public static void destroy() {
        KeyboardController.destroy();
        for (int i = 0; i < editBoxes.size(); i++) {
            EditText edit = editBoxes.valueAt(i);
            if (edit.getParent() != null)
                ((ViewGroup) edit.getParent()).removeView(edit);
        }
    }

    public static boolean containsAnyEditBox() {
        return editBoxes.size() > 0;
    }

    /**
     * Unity: adds an edit box over the game view and returns its id. The id is returned at once;
     * the box is added on the UI thread, as are the other Unity calls below.
     */
    public static int create() {
        int id = ++lastId;
        AndroidCoreActivity.instance.runOnUiThread(() -> {
            EditText edit = new EditText(AndroidCoreActivity.instance);
            AndroidCoreActivity.instance.getTopViewGroup().addView(edit);
            editBoxes.put(id, edit);
        });
        return id;
    }

    /** Unity: focuses the edit box and opens the keyboard for it. */
    public static void showKeyboard(int id) {
        AndroidCoreActivity.instance.runOnUiThread(() -> KeyboardController.showKeyboard(editBoxes.get(id)));
    }

    /** Unity: removes one edit box, closing the keyboard if it was the focused one. */
    public static void remove(int id) {
        AndroidCoreActivity.instance.runOnUiThread(() -> {
            EditText edit = editBoxes.get(id);
            if (edit == null)
                return;
            if (edit.isFocused())
                KeyboardController.hideKeyboard(edit);
            editBoxes.remove(id);
            if (edit.getParent() != null)
                ((ViewGroup) edit.getParent()).removeView(edit);
        });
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
