package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.utils.logging.Category
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference

/**
 * One step of a prebid auction: client bids fetched (PrebidFetchAction) or server bidder params
 * collected (PrebidShowAction). Each step asks the session's partners of its mode, at once, each
 * within the auction timeout; what it gets joins the auction's PrebidBid.
 */
sealed interface PrebidAction {

    suspend fun execute(partners: List<Partner>, timeoutMillis: Long): PrebidBid
}

internal val prebidCategory = Category("PREBID")

/**
 * The partner's network, initialized (a network already initialized answers at once, one still
 * initializing is waited for). The activity comes from the reference, else from the provider.
 */
internal suspend fun CachingMediationNetworkWrapperProvider.initializedNetwork(
    partner: Partner,
    application: Application,
    activityRef: WeakReference<Activity>,
    activityProvider: ActivityProvider,
): Either<AdapterLoadError, InitializableNetwork> =
    provide(partner.classname).flatMap { loader ->
        loader.initialize(
            InitializationParams(partner.classname, partner.name, partner.params),
            application,
            WeakReference(activityRef.get() ?: activityProvider.provide()),
        ).map { loader.initializableNetwork }
    }
