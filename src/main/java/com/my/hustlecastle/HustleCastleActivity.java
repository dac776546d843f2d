/*
 * Launch activity: it calls Main.Start, publishes itself as AndroidCoreActivity.instance, and only
 * then runs the base creation.
 */
package com.my.hustlecastle;

import android.os.Bundle;

import com.android.support.Main;

public class HustleCastleActivity extends AndroidCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.Start(this);

        AndroidCoreActivity.instance = this;

        super.onCreate(savedInstanceState);
    }
}
