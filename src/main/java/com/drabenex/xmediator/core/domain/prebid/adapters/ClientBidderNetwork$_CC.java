/*
 * Supplies fallback bodies for the three bidder adapter factories of ClientBidderNetwork, and
 * every one of them reports AdapterLoadError.UnsupportedType. The $default$ methods are the entry
 * points. Each one forwards the network, the configuration and the continuation unchanged to its
 * matching $suspendImpl method, which builds the error. Nothing here reads the network or the
 * configuration, and no state is kept, so calls may come in any order.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementations for {@link ClientBidderNetwork}; each one reports an unsupported type.
 */
public final class ClientBidderNetwork$_CC {
    /**
     * Returns Either.Error directly instead of through the continuation, so under Kotlin's
     * suspending-call convention the call completes at once without suspending, and the
     * continuation is never resumed.
     */
    public static Object createBannerBidderAdapter$suspendImpl(ClientBidderNetwork _this, BannerBidderConfiguration bannerBidderConfiguration, Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
    public static Object createInterstitialBidderAdapter$suspendImpl(ClientBidderNetwork _this, BidderConfiguration bidderConfiguration, Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
    public static Object createVideoBidderAdapter$suspendImpl(ClientBidderNetwork _this, BidderConfiguration bidderConfiguration, Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) { return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE); }
    /**
     * The banner, interstitial and video forwarders differ only in the method they call. A network
     * that wants to support one format must therefore override that factory itself.
     */
    public static Object $default$createBannerBidderAdapter(ClientBidderNetwork _this, @NotNull BannerBidderConfiguration bannerBidderConfiguration, @NotNull Continuation continuation) { return createBannerBidderAdapter$suspendImpl(_this, bannerBidderConfiguration, continuation); }
    public static Object $default$createInterstitialBidderAdapter(ClientBidderNetwork _this, @NotNull BidderConfiguration bidderConfiguration, @NotNull Continuation continuation) { return createInterstitialBidderAdapter$suspendImpl(_this, bidderConfiguration, continuation); }
    public static Object $default$createVideoBidderAdapter(ClientBidderNetwork _this, @NotNull BidderConfiguration bidderConfiguration, @NotNull Continuation continuation) { return createVideoBidderAdapter$suspendImpl(_this, bidderConfiguration, continuation); }
}
