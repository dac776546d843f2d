/*
 * Describes a server-side network that, besides initialization, builds a ServerBidderAdapter for
 * each ad format without suspending. Each factory answers with an Either holding either an
 * AdapterLoadError or the adapter, whose getServerParams later supplies the bidding parameters.
 * Formats left unimplemented fall back to UnsupportedType through DefaultImpls.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a (server) Mediation Network that can create server bidder adapters.
 */
public interface ServerBidderNetwork extends InitializableNetwork {

    /**
     * Declared not null, so a network without banner support answers with the error side of the
     * Either instead.
     */
    @NotNull
    Either<AdapterLoadError, ServerBidderAdapter> createBannerServerBidderAdapter();

    @NotNull
    Either<AdapterLoadError, ServerBidderAdapter> createInterstitialServerBidderAdapter();

    @NotNull
    Either<AdapterLoadError, ServerBidderAdapter> createVideoServerBidderAdapter();

    /**
     * Each static helper takes the network explicitly and forwards it to ServerBidderNetwork$_CC,
     * so edits to the default outcome belong there.
     */
    final class DefaultImpls {
        @Deprecated
        @NotNull
        public static Either<AdapterLoadError, ServerBidderAdapter> createBannerServerBidderAdapter(@NotNull ServerBidderNetwork network) {
            return ServerBidderNetwork$_CC.$default$createBannerServerBidderAdapter(network);
        }

        @Deprecated
        @NotNull
        public static Either<AdapterLoadError, ServerBidderAdapter> createInterstitialServerBidderAdapter(@NotNull ServerBidderNetwork network) {
            return ServerBidderNetwork$_CC.$default$createInterstitialServerBidderAdapter(network);
        }

        @Deprecated
        @NotNull
        public static Either<AdapterLoadError, ServerBidderAdapter> createVideoServerBidderAdapter(@NotNull ServerBidderNetwork network) {
            return ServerBidderNetwork$_CC.$default$createVideoServerBidderAdapter(network);
        }
    }

}
