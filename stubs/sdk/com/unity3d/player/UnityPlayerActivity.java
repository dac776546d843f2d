// Stand-in for Unity's player activity (not the real Unity engine): a ComponentActivity that creates the
// player, which publishes currentActivity, and shows the player's view as its content.
package com.unity3d.player;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class UnityPlayerActivity extends ComponentActivity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer.getView());
        mUnityPlayer.getView().requestFocus();
    }
}
