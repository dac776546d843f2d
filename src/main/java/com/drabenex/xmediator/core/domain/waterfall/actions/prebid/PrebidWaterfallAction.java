/*
 * Bundles what one prebid step needs: it stores the placement, auction id, bid loader and time
 * provider, and builds a fetch action and a show action from the constructor's arguments. Both
 * sub-actions get the same auction id, activity reference, application, mediation provider, time
 * provider and activity provider, so they share one auction context. The session parameters
 * repository is not a parameter; it comes from a single shared instance.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid;

import android.app.Application;

import com.drabenex.xmediator.core.domain.consent.ConsentRepository;
import com.drabenex.xmediator.core.domain.core.TimeProvider;
import com.drabenex.xmediator.core.domain.mediation.MediationProvider;
import com.drabenex.xmediator.core.domain.prebid.BidLoader;
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider;
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository;
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class PrebidWaterfallAction {

    @NotNull
    public final String placementId;
    @NotNull
    public final SessionParamsRepository sessionParamsRepository;
    @NotNull
    public final BidLoader bidLoader;
    @NotNull
    public final TimeProvider timeProvider;
    @NotNull
    public final String auctionId;
    @NotNull
    public final PrebidFetchAction fetchAction;
    @NotNull
    public final PrebidShowAction showAction;

    public PrebidWaterfallAction(String placementId, BidLoader bidLoader, ServerBidderProvider serverBidderProvider,
            MediationProvider mediationProvider, ConsentRepository consentRepository, TimeProvider timeProvider,
            Application application, WeakReference activityRef, String auctionId, ActivityProvider activityProvider) {
        // Every object of this class gets the same session parameters repository, because it is
        // read from the shared INSTANCE and not passed in.
        SessionParamsRepository repository = SessionParamsRepository.INSTANCE;
        this.placementId = placementId;
        this.sessionParamsRepository = repository;
        this.bidLoader = bidLoader;
        this.timeProvider = timeProvider;
        this.auctionId = auctionId;
        // Only the fetch action gets the placement id, bid loader and consent repository. The show
        // action gets the server bidder provider in their place.
        this.fetchAction = new PrebidFetchAction(placementId, mediationProvider, bidLoader, consentRepository, timeProvider,
                application, activityRef, auctionId, activityProvider);
        this.showAction = new PrebidShowAction(mediationProvider, timeProvider, application, activityRef, auctionId,
                serverBidderProvider, activityProvider);
    }
}
