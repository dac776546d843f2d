// Stand-in for the LevelPlay SDK (not the real SDK): told how initialization ended.
package com.unity3d.mediation;

public interface LevelPlayInitListener {

    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
