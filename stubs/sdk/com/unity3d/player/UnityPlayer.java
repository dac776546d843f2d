// Stand-in for the Unity player (not the real Unity engine): it holds the current activity and a plain
// view where the game would render, and records and prints every message the Java side sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String> sent = new ArrayList<>();

    private final FrameLayout view;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        view = new FrameLayout(activity);
    }

    public View getView() {
        return view;
    }

    /** What the game scripts would receive: GameObject, method and its one string argument. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")";
        synchronized (sent) {
            sent.add(gameObject + "|" + method + "|" + message);
        }
        Log.i("Unity", line);
        System.out.println(line);
    }

    /** The messages sent so far, as "object|method|message". */
    public static List<String> sentMessages() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public enum SynchronizationTimeout {
        Pause, SurfaceDetach, Destroy;

        private int timeout = 2000;

        public void setTimeout(int milliseconds) {
            timeout = milliseconds;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
