/*
 * Calls NativeEditBoxHandler from a separate looper thread, as game scripts do, and checks the
 * OnKeyboardStateChanged messages it sends to UnityPlayer. IME insets are dispatched by hand to
 * the activity's top view group. Each check reads only the messages sent after a saved index, and
 * keyboard sizes arrive as fractions of that view's size. The test covers repeated insets, hiding,
 * pause and resume, and removal by id.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class EditBoxKeyboardTest {

    /**
     * Returns the JSON payloads of keyboard-state messages sent at or after index from, with the
     * message prefix stripped.
     */
    private static List<String> keyboardStates(int from) {
        List<String> states = new ArrayList<>();
        List<String> sent = UnityPlayer.sentMessages();
        for (String m : sent.subList(from, sent.size())) {
            if (m.startsWith("NativeEditBoxHandler|OnKeyboardStateChanged|")) {
                states.add(m.substring("NativeEditBoxHandler|OnKeyboardStateChanged|".length()));
            }
        }
        return states;
    }

    /** Makes a game script's call on a thread of its own with a Looper, as Unity does. */
    private static <T> T fromUnity(Callable<T> call) throws Exception {
        HandlerThread unity = new HandlerThread("UnityMain");
        unity.start();
        // The call runs on the UnityMain looper while the test thread blocks in get(), which
        // returns its result or throws ExecutionException; quitSafely then stops the thread.
        FutureTask<T> task = new FutureTask<>(call);
        new Handler(unity.getLooper()).post(task);
        try {
            return task.get();
        } finally {
            unity.quitSafely();
        }
    }

    private static void imeInsets(ViewGroup view, boolean visible, int bottom) {
        // Only the IME type is set, with a bottom inset and a visibility flag, like a keyboard
        // rising from the bottom.
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom))
                .setVisible(WindowInsetsCompat.Type.ime(), visible)
                .build());
    }

    @Test
    public void editBoxFromUnityGetsKeyboardGeometryOnlyWhenItChangesAndOutlivesPause() throws Exception {
        ActivityController<HustleCastleActivity> controller =
                Robolectric.buildActivity(HustleCastleActivity.class).setup();
        ViewGroup top = controller.get().getTopViewGroup();
        shadowOf(Looper.getMainLooper()).idle();

        // create returns the id that every later call uses for this edit box.
        int id = fromUnity(NativeEditBoxHandler::create);
        fromUnity(Executors.callable(() -> NativeEditBoxHandler.showKeyboard(id)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, top.getChildCount());
        assertTrue(KeyboardController.isKeyboardOpened());

        int before = UnityPlayer.sentMessages().size();
        // Height is sent as the bottom inset over the view height: a 1600 px view gives a bottom
        // of 400 and a height of 0.25. Left 0 and width 1 cover the full width.
        int bottom = top.getHeight() / 4;
        imeInsets(top, true, bottom);
        // The same insets sent twice produce one message, so a state is sent only when it changes.
        imeInsets(top, true, bottom);
        List<String> states = keyboardStates(before);
        assertEquals(1, states.size());
        JSONObject state = new JSONObject(states.get(0));
        assertTrue(state.getBoolean("opened"));
        assertFalse(state.getBoolean("cancelled"));
        assertEquals(0.0, state.getDouble("left"), 1e-6);
        assertEquals(1.0, state.getDouble("width"), 1e-6);
        assertEquals(bottom / (double) top.getHeight(), state.getDouble("height"), 1e-6);

        // Hiding the keyboard sends a second state with height 0.
        imeInsets(top, false, 0);
        assertEquals(0.0, new JSONObject(keyboardStates(before).get(1)).getDouble("height"), 0.0);

        // Pause takes the edit box off the view and closes the keyboard; resume puts it back under its id.
        controller.pause();
        assertEquals(0, top.getChildCount());
        assertFalse(KeyboardController.isKeyboardOpened());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, top.getChildCount());
        fromUnity(Executors.callable(() -> NativeEditBoxHandler.showKeyboard(id)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeyboardController.isKeyboardOpened());
        before = UnityPlayer.sentMessages().size();
        // After resume, the same id opens the keyboard again, and a doubled inset is reported as
        // 0.5 in the 1600 px example.
        imeInsets(top, true, bottom * 2);
        assertEquals(bottom * 2 / (double) top.getHeight(),
                new JSONObject(keyboardStates(before).get(0)).getDouble("height"), 1e-6);

        // Removal takes the view off, leaves no edit box and closes the keyboard.
        fromUnity(Executors.callable(() -> NativeEditBoxHandler.remove(id)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, top.getChildCount());
        assertFalse(NativeEditBoxHandler.containsAnyEditBox());
        assertFalse(KeyboardController.isKeyboardOpened());
    }
}
