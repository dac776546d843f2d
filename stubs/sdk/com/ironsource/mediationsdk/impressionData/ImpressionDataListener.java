// Stand-in for the ironSource SDK (not the real SDK): receives the data of each shown impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

    void onImpressionSuccess(ImpressionData impressionData);
}
