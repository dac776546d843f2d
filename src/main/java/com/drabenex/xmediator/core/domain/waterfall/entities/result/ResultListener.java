/*
 * Callback with one no-argument method, onResultReady, which signals that a result is available.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

public interface ResultListener {

    void onResultReady();
}
