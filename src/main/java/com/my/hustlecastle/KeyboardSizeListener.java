/*
 * Turns the IME, system-bar and cutout insets of one view into keyboard position and size for
 * KeyboardController. The constructor posts its setup so it runs after the view is queued for
 * layout. That setup lets insets reach the view by turning off decor fitting, installs an insets
 * listener, registers for global layout and requests insets once. Each layout pass requests insets
 * again. Each insets callback goes through handleKeyboard, which forwards only changed values as
 * fractions of the view's width and height. destroy detaches both listeners and nulls the view, so
 * a setup still pending does nothing.
 */
package com.my.hustlecastle;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String LOG_TAG = "NativeEditBox";

    private View topViewInsets;

    /**
     * Last values seen, starting at 0; they only filter out callbacks that repeat the same
     * rectangle.
     */
    private int usableHeightPrevious;
    private int keyboardWidthPrevious;
    private int keyboardLeftPrevious;

    public KeyboardSizeListener(View topViewInsets) {
        this.topViewInsets = topViewInsets;

        topViewInsets.post(() -> {
            // destroy may run before this posted block, in which case no listeners are attached.
            if (this.topViewInsets == null)
                return;

            Log.d(LOG_TAG, "ViewCompat.setOnApplyWindowInsetsListener");

            WindowCompat.setDecorFitsSystemWindows(AndroidCoreActivity.instance.getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(this.topViewInsets, (v, windowInsets) -> {
                Log.d(LOG_TAG, "onApplyWindowInsets");

                boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                Insets additionalInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                // Taking the larger of the IME and bar insets keeps the area above the navigation
                // bar: an IME bottom of 900 px with a 120 px bar gives 900, and a hidden keyboard
                // gives 120.
                int bottom = Math.max(insets.bottom, additionalInsets.bottom);
                int left = Math.max(insets.left, additionalInsets.left);
                int right = Math.max(insets.right, additionalInsets.right);

                // Width is the view width minus both side insets, e.g. 1080 - 0 - 0 = 1080.
                handleKeyboard(imeVisible, left, this.topViewInsets.getWidth() - left - right, bottom);

                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });

            // Layout changes that bring no new insets on their own still trigger an insets pass
            // through onGlobalLayout.
            this.topViewInsets.getViewTreeObserver().addOnGlobalLayoutListener(this);

            ViewCompat.requestApplyInsets(this.topViewInsets);
        });
    }

    public void destroy() {
        if (topViewInsets != null) {
            ViewCompat.setOnApplyWindowInsetsListener(topViewInsets, null);
            topViewInsets.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        topViewInsets = null;
    }

    public void requestLayout() {
        if (topViewInsets != null) {
            ViewCompat.requestApplyInsets(topViewInsets);
        }
    }

    @Override
    public void onGlobalLayout() {
        requestLayout();
    }

    private void handleKeyboard(boolean visible, int left, int width, int height) {
        Log.d(LOG_TAG, "handleKeyboard left: " + left + " width: " + width + " height: " + height);

        // The stored height includes the bar inset, so a hidden keyboard is remembered as 120, not
        // 0. A show or hide that changes nothing else still differs from it.
        if (height != usableHeightPrevious || left != keyboardLeftPrevious || width != keyboardWidthPrevious) {
            if (visible)
                onKeyboardShown(left, width, height);
            else
                onKeyboardClosed(left, width);

            usableHeightPrevious = height;
            keyboardLeftPrevious = left;
            keyboardWidthPrevious = width;
        }
    }

    private void onKeyboardShown(int left, int width, int height) {
        if (topViewInsets == null)
            return;

        Log.d(LOG_TAG, "onKeyboardShown left: " + left + " width: " + width + " height: " + height);

        // With left 0, width 1080 and height 900 on a 1080x2400 view, this sends 0, 1.0 and 0.375.
        KeyboardController.onKeyboardSizeChanged(
                left / (float) topViewInsets.getWidth(),
                width / (float) topViewInsets.getWidth(),
                height / (float) topViewInsets.getHeight());
    }

    private void onKeyboardClosed(int left, int width) {
        if (topViewInsets == null)
            return;

        Log.d(LOG_TAG, "onKeyboardClosed left: " + left + " width: " + width);

        // The height is sent as 0 because the bottom value that handleKeyboard passes on while
        // hidden is only the bar inset.
        KeyboardController.onKeyboardSizeChanged(
                left / (float) topViewInsets.getWidth(),
                width / (float) topViewInsets.getWidth(),
                0f);
    }
}
