/*
 * Keeps static soft-keyboard state shared between native edit boxes and the window-insets
 * listener. initialize resets the stored keyboard rectangle and creates a KeyboardSizeListener.
 * That listener feeds onKeyboardSizeChanged with fractions of the view's size, which the getters
 * return. When edit boxes exist, the keyboard state is also sent through NativeEditBoxHandler.
 * showKeyboard records the focused view, and the hide paths later clear it. isKeyboardOpened holds
 * only while that view still has focus.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardController {

    private static final String LOG_TAG = "NativeEditBox";

    /**
     * The EditText last passed to showKeyboard. It is null after a hide, or when showKeyboard was
     * given null.
     */
    private static View focus;
    private static KeyboardSizeListener keyboardSizeListener;

    /**
     * Fractions of the inset view's size, e.g. 0.375 height for a 900 px keyboard on a 2400 px
     * tall view; initialize sets all three to 0.
     */
    private static float keyboardLeft, keyboardWidth, keyboardHeight;

    public static void initialize(View topViewInsets) {
        keyboardLeft = keyboardWidth = keyboardHeight = 0f;
        keyboardSizeListener = new KeyboardSizeListener(topViewInsets);
    }

    public static void destroy() {
        tryHideKeyboard();

        if (keyboardSizeListener != null) {
            keyboardSizeListener.destroy();
            keyboardSizeListener = null;
        }
    }

    public static boolean isKeyboardOpened() {
        return focus != null && focus.isFocused();
    }

    public static float getCurrentKeyboardLeft() {
        return keyboardLeft;
    }

    public static float getCurrentKeyboardWidth() {
        return keyboardWidth;
    }

    public static float getCurrentKeyboardHeight() {
        return keyboardHeight;
    }

    public static void showKeyboard(final EditText editText) {
        Log.d(LOG_TAG, "KeyboardController.showKeyboard");
        // Assigned before the null check, so passing null also drops the previous focus reference.
        focus = editText;

        if (editText == null) {
            Log.d(LOG_TAG, "KeyboardController.showKeyboard: edit == null");
            return;
        }

        editText.requestFocus();
        // Posted so the show request runs on a later pass of the view's message queue, after
        // requestFocus has been handled.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) AndroidCoreActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    public static void hideKeyboard(View view) {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboard");

        if (focus != null)
            focus.clearFocus();
        focus = null;

        InputMethodManager imm = (InputMethodManager) AndroidCoreActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view, so that view must be attached to a window for the
        // hide to reach it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardByBackPressed() {
        Log.d(LOG_TAG, "KeyboardController.hideKeyboardByBackPressed");

        if (focus != null) {
            hideKeyboard(focus);
        } else {
            focus = null;
            if (!NativeEditBoxHandler.containsAnyEditBox()) {
                Log.d(LOG_TAG, "KeyboardController.hideKeyboardByBackPressed return");
                return;
            }
            NativeEditBoxHandler.sendKeyboardStateToUnity(false);
        }
    }

    public static void tryHideKeyboard() {
        if (!NativeEditBoxHandler.containsAnyEditBox())
            return;

        if (focus != null)
            hideKeyboard(focus);
    }

    public static void onKeyboardSizeChanged(float keyboardRelativeLeft, float keyboardRelativeWidth, float keyboardRelativeHeight) {
        keyboardLeft = keyboardRelativeLeft;
        keyboardWidth = keyboardRelativeWidth;
        keyboardHeight = keyboardRelativeHeight;

        Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged");

        // The sizes are stored before this check, so the getters stay current even with no edit
        // box.
        if (!NativeEditBoxHandler.containsAnyEditBox()) {
            Log.d(LOG_TAG, "KeyboardController.onKeyboardSizeChanged return");
            return;
        }

        NativeEditBoxHandler.sendKeyboardStateToUnity(false);
    }
}
