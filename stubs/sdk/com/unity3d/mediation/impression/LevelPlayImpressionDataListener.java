// Stand-in for the LevelPlay SDK (not the real SDK): told of each shown impression.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {

    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
