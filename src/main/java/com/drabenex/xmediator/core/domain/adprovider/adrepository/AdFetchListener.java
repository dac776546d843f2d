/*
 * Single-method callback interface that receives an AdClosedResult; implementations decide how to
 * react to it.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult;

import org.jetbrains.annotations.NotNull;

public interface AdFetchListener {
    void onFetched(@NotNull AdClosedResult result);
}
