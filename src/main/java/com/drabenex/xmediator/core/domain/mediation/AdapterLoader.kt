/*
 * Initializes one ad network and creates its rewarded, interstitial or banner adapters, passing it
 * adapter params enriched with consent, adapter toggles and, when
 * sendUserCustomPropertiesToAdapters is on, user properties. initialize first asks the network
 * whether it is already initialized, then returns any stored error, and otherwise starts or joins
 * initJob under the mutex so that concurrent callers share one run of initializeJob. initResult is
 * read after that join, so the launched job must have assigned it by then. forInstance copies the
 * loader with one instance's params and banner size, which the load(adType) overload then uses.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.consent.putAdapterToggles
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.domain.consent.withAdapterToggles
import com.drabenex.xmediator.core.domain.consent.withConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.initializeJob
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationParams
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdapterLoader(
    internal val initializableNetwork: InitializableNetwork,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: ConsentRepository,
    private val timeProvider: TimeProvider,
    private val userPropertiesService: UserPropertiesService,
    private val adapterParams: Map<String, Any> = emptyMap(),
    private val size: Banner.Size? = null,
) {
    /**
     * Outcome of the last initialization run; once it holds an Error, initialize returns that
     * error without asking the network or launching again.
     */
    lateinit var initResult: Either<AdapterLoadError, Unit>
    lateinit var initJob: Job

    /**
     * Guards the check-and-launch of initJob so that two concurrent initialize calls cannot each
     * start a job.
     */
    private val mutex = Mutex()

    suspend fun initialize(
        params: InitializationParams,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Enrich only internal adapterParams (consent); user-provided adapterParams stay unchanged
        val consent = consentRepository.getConsent()
        // The consent-enriched copy goes to initializeJob as params, while the untouched caller
        // params go as paramsUser.
        var paramsInternal =
            params.copy(
                adapterParams = params.adapterParams.withConsent(consent)
            )

        // Add adapter_user_id to internal adapterParams if available
        userPropertiesService.userProperties.userId?.let { userId ->
            val adapterParams = paramsInternal.adapterParams.toMutableMap()
            // Added only when the user has a userId; with a null userId the key is absent rather
            // than mapped to null.
            adapterParams["adapter_user_id"] = userId
            paramsInternal = paramsInternal.copy(adapterParams = adapterParams)
        }

        // These merged params are used here only for the isInitialized check.
        val fullParams = buildAdapterParams(paramsInternal, params)

        when (val checkInit = initializableNetwork.isInitialized(fullParams, application)) {
            is Either.Error -> return error(checkInit.error)
            is Either.Success -> {
                // An already initialized network returns success at once, without touching
                // initResult or initJob.
                if (checkInit.value) {
                    return success(Unit)
                }
            }
        }
        val currentInitResult = if (::initResult.isInitialized) initResult else null
        if (currentInitResult is Either.Error<*, *>) return currentInitResult
        mutex.withLock {
            // A new job is launched if none was ever launched or the last one has completed or
            // been cancelled, so a finished successful run is launched again unless isInitialized
            // reported true above.
            if (!::initJob.isInitialized || !initJob.isActive) {
                initJob =
                    CoroutineScope(coroutineDispatchers.ioContext.value).launch {
                        initializeJob(
                            adapterLoader = this@AdapterLoader,
                            params = paramsInternal,
                            paramsUser = params,
                            application = application,
                            activity = activity,
                        )
                    }
            }
        }
        // Joined outside the lock, so the mutex is held only while launching and not for the whole
        // initialization.
        initJob.join()
        return initResult
    }

    /**
     * A network that does not implement MediationNetwork fails the safe cast and yields
     * UnsupportedType, as in the interstitial and banner variants.
     */
    suspend fun createRewardedAdapter(
        adapterParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        (initializableNetwork as? MediationNetwork)?.createRewardedAdapter(
            adapterParams.withConsentAndToggles(),
            application,
            activity
        ) ?: error(
            AdapterLoadError.UnsupportedType
        )

    suspend fun createInterstitialAdapter(
        adapterParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        (initializableNetwork as? MediationNetwork)?.createInterstitialAdapter(
            adapterParams.withConsentAndToggles(),
            application,
            activity
        ) ?: error(
            AdapterLoadError.UnsupportedType
        )

    /**
     * The public Banner.Size is converted with BannerSize.from before it reaches the network.
     */
    suspend fun createBannerAdapter(
        size: Banner.Size,
        adapterParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        (initializableNetwork as? MediationNetwork)?.createBannerAdapter(
            BannerSize.from(size),
            adapterParams.withConsentAndToggles(),
            application,
            activity
        ) ?: error(AdapterLoadError.UnsupportedType)

    /**
     * Loading at this level only means initializing the network; no adapter is created.
     */
    suspend fun load(
        initParams: InitializationParams,
        application: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = initialize(initParams, application, activityRef)

    /**
     * The same network's loader for one instance: load() creates the adapter with the instance's
     * settings and the waterfall's banner size.
     */
    fun forInstance(adapterParams: Map<String, Any>, size: Banner.Size?) = AdapterLoader(
        initializableNetwork, coroutineDispatchers, statsRepository, consentRepository, timeProvider,
        userPropertiesService, adapterParams, size,
    )

    /**
     * Creates the adapter of the instance's type; a banner without a size is InvalidConfiguration.
     */
    suspend fun load(
        adType: AdType,
        application: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> = when (adType) {
        // The size comes from the constructor (see forInstance); a loader built without one
        // returns InvalidConfiguration for banners instead of creating an adapter.
        AdType.BANNER -> size?.let { createBannerAdapter(it, adapterParams, application, activityRef) }
            ?: error(AdapterLoadError.InvalidConfiguration)
        AdType.INTERSTITIAL -> createInterstitialAdapter(adapterParams, application, activityRef)
        AdType.REWARDED -> createRewardedAdapter(adapterParams, application, activityRef)
    }

    /**
     * With the toggle on, the result starts from the caller's own params, not the enriched copy,
     * and then adds consent, toggles, custom properties and the userId. For example, user params
     * {a=1} with userId "u" give a, the consent keys, the toggle keys,
     * adapter_user_custom_properties and adapter_user_id="u".
     */
    private suspend fun buildAdapterParams(
        enrichedInternal: InitializationParams,
        userProvidedParams: InitializationParams,
    ): Map<String, Any> = if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
        // 1. Get consent from repository
        val consent = consentRepository.getConsent()
        // 2. Get user properties from business logic service
        val userProperties = userPropertiesService.userProperties
        // 3. Build base params: user-provided → consent → toggles → custom properties → user_id
        val baseParams = userProvidedParams.adapterParams.toMutableMap()
        // Written in order, so a consent or toggle key with the same name as a user-provided key
        // replaces the user's value.
        baseParams.putConsent(consent)
        baseParams.putAdapterToggles()
        // Add user custom properties as a single map
        baseParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        // Add userId if present
        userProperties.userId?.let { userId ->
            baseParams["adapter_user_id"] = userId
        }
        baseParams
    } else {
        // With the toggle off, the already enriched internal params (consent plus any
        // adapter_user_id) only gain the adapter toggles.
        enrichedInternal.adapterParams.withAdapterToggles()
    }

    /**
     * Enriches per-adapter params when creating adapters; unlike buildAdapterParams, no
     * adapter_user_id is added on either branch.
     */
    private suspend fun Map<String, Any>.withConsentAndToggles(): Map<String, Any> = if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
        // Get consent and user properties
        val consent = consentRepository.getConsent()
        val userProperties = userPropertiesService.userProperties
        // Enrich params with consent, toggles, and user properties
        val enriched = this.toMutableMap()
        enriched.putConsent(consent)
        enriched.putAdapterToggles()
        enriched["adapter_user_custom_properties"] = userProperties.customProperties.all
        enriched
    } else {
        // With the toggle off, only consent and adapter toggles are added, and custom user
        // properties are left out.
        this.withConsent(consentRepository.getConsent())
            .withAdapterToggles()
    }
}
