/*
 * Gives ServerBidderNetwork fallback answers for banner, interstitial and video. Every one returns
 * a fresh Either.Error holding AdapterLoadError.UnsupportedType and ignores the network passed in.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementations for {@link ServerBidderNetwork}; each one reports an unsupported type.
 */
public final class ServerBidderNetwork$_CC {
    /**
     * Unlike the client defaults, these are plain synchronous calls with no continuation, so the
     * error is available immediately.
     */
    @NotNull
    public static Either $default$createBannerServerBidderAdapter(ServerBidderNetwork _this) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
    @NotNull
    public static Either $default$createInterstitialServerBidderAdapter(ServerBidderNetwork _this) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
    @NotNull
    public static Either $default$createVideoServerBidderAdapter(ServerBidderNetwork _this) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
}
