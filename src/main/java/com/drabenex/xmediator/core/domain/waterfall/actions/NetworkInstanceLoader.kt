/*
 * Each create() yields a fresh InstanceLoad, so the pending adapter and the running job belong to
 * one instance load. execute passes that object, as the AdapterLoadContext, to
 * WaterfallInitializer.execute. load runs loadAdapter as an async child, bounds only its own wait,
 * and keeps awaiting after a timeout. The pending reference is shared by loadAdapter, the success
 * handover and release; whichever clears it first owns the adapter, so an adapter is either handed
 * to the observer or destroyed, never both. cancel() and load's finally both release, in either
 * order.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adrepository.WaterfallResolver
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.ElapsedTimeProvider
import com.drabenex.xmediator.core.domain.core.RetryDelayWrapper
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationCache
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loads the instances of one waterfall, each through its own action from create(): the network's
 * AdapterLoader (by class name) initializes the network, creates the adapter of the instance's
 * type and loads it.
 *
 * The instance's own retry delay, else the session timeout, bounds the wait (0 or less: no bound).
 * A load that ends in time is told to the observer: notify on success, addListener on failure.
 * One that does not is told through removeListener as a Timeout and keeps loading: a later success
 * still reaches notify, a later failure is dropped. cancel() stops a running load; a load cancelled
 * before its adapter is handed over destroys the adapter.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal class NetworkInstanceLoader(
    private val uuid: String,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val adType: AdType,
    private val size: Banner.Size?,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val networkProvider: CachingMediationNetworkWrapperProvider,
    settingsStoreRepository: StoredSettingsRepository,
    mediationCache: MediationCache,
    private val timeProvider: TimeProvider = ElapsedTimeProvider(),
) : AdapterLoaderFactory {

    /**
     * One strategy object serves every InstanceLoad this factory creates.
     */
    private val loadStrategy: AdLoadStarter = DefaultAdapterLoadStrategy()

    override fun create(): WaterfallInitializer = InstanceLoad()

    private inner class InstanceLoad : WaterfallInitializer, AdapterLoadContext {
        override val application: Application get() = this@NetworkInstanceLoader.application
        override val activityRef: WeakReference<Activity> get() = activityWeakReference

        /** The adapter created and not yet handed to the observer. */
        private val pending = AtomicReference<Loadable?>()

        // Volatile since cancel() may run on another thread than load. Only the latest async is
        // kept, and it stays set after the load ends.
        @Volatile
        private var running: Job? = null

        // Custom properties come from the observer only when it is a WaterfallResolver; any other
        // observer gets an empty CustomProperties.
        override suspend fun execute(instance: WaterfallInstanceResolutionInfo, observer: WaterfallObserver) =
            WaterfallInitializer.execute(
                this,
                instance,
                observer,
                (observer as? WaterfallResolver)?.customProperties ?: CustomProperties(),
            )

        override suspend fun load(
            instance: WaterfallInstanceResolutionInfo,
            observer: WaterfallObserver,
            retryDelay: RetryDelayWrapper,
            timeout: RetryDelayWrapper,
            customProperties: CustomProperties,
        ) {
            val startedAt = timeProvider.now()
            val configuration = instance.adapterConfiguration
            log { "${configuration.name} (${configuration.id}) loading" }
            try {
                coroutineScope {
                    val loading = async { loadAdapter(configuration) }.also { running = it }
                    // The instance's delay wins whenever it is present, even if it is not
                    // positive: a retry delay of 0 with a 3000 ms timeout gives Long.MAX_VALUE,
                    // not 3000. With the retry delay absent and a 3000 ms timeout the limit is
                    // 3000; with both absent there is no bound.
                    val limit = (retryDelay.retryDelay ?: timeout.retryDelay)?.delayMillis?.takeIf { it > 0 } ?: Long.MAX_VALUE
                    // withTimeoutOrNull cancels only this await, not the async, so the load goes
                    // on. A null here can only mean timeout, since loadAdapter always returns an
                    // Either.
                    val inTime = withTimeoutOrNull(limit) { loading.await() }
                    if (inTime == null) {
                        log { "${configuration.name} (${configuration.id}) timed out after $limit ms, still loading" }
                        observer.removeListener(WaterfallResult.Failure(instance, timeProvider.now() - startedAt, AdapterLoadError.Timeout))
                    }
                    // After a timeout this second await has no bound; only cancellation ends it
                    // early.
                    when (val result = inTime ?: loading.await()) {
                        is Either.Success -> {
                            val (adapter, loadInfo) = result.value
                            // The handover happens only if this adapter is still pending; if
                            // cancel() already released and destroyed it, the observer hears
                            // nothing. Clearing pending here also makes the release in finally a
                            // no-op.
                            if (pending.compareAndSet(adapter, null)) {
                                observer.notify(WaterfallResult.Success(instance, timeProvider.now() - startedAt, adapter, loadInfo))
                            }
                        }
                        is Either.Error -> {
                            log { "${configuration.name} (${configuration.id}) failed: ${result.error}" }
                            // The failed adapter is destroyed first. After a timeout the failure
                            // is not reported, since the observer already got the Timeout.
                            release()
                            if (inTime != null) {
                                observer.addListener(WaterfallResult.Failure(instance, timeProvider.now() - startedAt, result.error))
                            }
                        }
                    }
                }
            } finally {
                // Cancelled (or failed) before the adapter was handed over.
                release()
            }
        }

        /**
         * Initializes the network, creates the adapter and loads it; the adapter stays pending
         * until it is handed over or released.
         */
        private suspend fun loadAdapter(
            configuration: AdapterConfiguration,
        ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
            val created = networkProvider.provide(configuration.className).flatMap { loader ->
                AdapterLoadStep(loader, configuration, this)().flatMap {
                    withContext(coroutineDispatchers.main) { loadStrategy.startLoad(loader.forInstance(configuration.settings, size), configuration, application, activityRef) }
                }
            }
            val adapter = when (created) {
                is Either.Error -> return Either.Error(created.error)
                is Either.Success -> created.value
            }
            // Set before the listener and load() so that a cancel or failure during loading still
            // finds and destroys the adapter.
            pending.set(adapter)
            val outcome = CompletableDeferred<Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>>()
            // complete() keeps only the first value, so a second callback from the adapter changes
            // nothing.
            adapter.loadListener = object : LoadableListener {
                override fun onLoaded(loadInfo: AdapterLoadInfo) {
                    outcome.complete(success(adapter to loadInfo))
                }

                override fun onFailedToLoad(error: AdapterLoadError) {
                    outcome.complete(Either.Error(error))
                }
            }
            withContext(coroutineDispatchers.main) { adapter.load() }
            // There is no timeout here: load's limit only stops waiting, so only cancellation ends
            // this wait without a callback.
            return outcome.await()
        }

        // release() runs even if the job already finished, destroying an adapter that loaded but
        // was not yet handed over.
        override suspend fun cancel() {
            running?.cancel()
            release()
        }

        private fun release() {
            // getAndSet lets only one caller take the adapter, so cancel() and the finally block
            // cannot destroy it twice. Its listener is cleared before the destroy is posted to the
            // main thread.
            pending.getAndSet(null)?.let { adapter ->
                adapter.loadListener = null
                MainThread.runOnMainThread { adapter.destroy() }
            }
        }
    }

    private fun log(message: () -> String) =
        XMediatorLogger.debug(MainThread.adapterLoaderTag) { "(${adType.longName}) ($uuid) ${message()}" }
}
