/*
 * Describes a client-side network that, on top of initialization, produces a bidder adapter for
 * banner, interstitial or video requests. Each factory is a suspending call whose outcome is an
 * Either: an AdapterLoadError, or a BidderAdapter whose getBids then fetches the bids. The nested
 * DefaultImpls class gives static fallbacks that pass straight to ClientBidderNetwork$_CC, where
 * every format answers UnsupportedType.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a (client) Mediation Network that creates bidder adapters.
 */
public interface ClientBidderNetwork extends InitializableNetwork {

    /**
     * Takes a banner-specific configuration, while the interstitial and video factories share the
     * plain BidderConfiguration.
     */
    Object createBannerBidderAdapter(@NotNull BannerBidderConfiguration configuration,
                                     @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation);

    Object createInterstitialBidderAdapter(@NotNull BidderConfiguration configuration,
                                           @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation);

    /**
     * The continuation receives the outcome, and the returned Object is either that outcome or the
     * coroutine suspension marker.
     */
    Object createVideoBidderAdapter(@NotNull BidderConfiguration configuration,
                                    @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation);

    /**
     * The static helpers take the network as an explicit first argument, so an implementation can
     * fall back to the unsupported-type answer for formats it does not bid on.
     */
    final class DefaultImpls {
        @Deprecated
        public static Object createBannerBidderAdapter(@NotNull ClientBidderNetwork network,
                                                       @NotNull BannerBidderConfiguration configuration,
                                                       @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
            // Delegates without adding logic, so changing the default outcome means editing
            // ClientBidderNetwork$_CC rather than this class.
            return ClientBidderNetwork$_CC.$default$createBannerBidderAdapter(network, configuration, continuation);
        }

        @Deprecated
        public static Object createInterstitialBidderAdapter(@NotNull ClientBidderNetwork network,
                                                             @NotNull BidderConfiguration configuration,
                                                             @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
            return ClientBidderNetwork$_CC.$default$createInterstitialBidderAdapter(network, configuration, continuation);
        }

        @Deprecated
        public static Object createVideoBidderAdapter(@NotNull ClientBidderNetwork network,
                                                      @NotNull BidderConfiguration configuration,
                                                      @NotNull Continuation<? super Either<? extends AdapterLoadError, ? extends BidderAdapter>> continuation) {
            return ClientBidderNetwork$_CC.$default$createVideoBidderAdapter(network, configuration, continuation);
        }
    }

}
