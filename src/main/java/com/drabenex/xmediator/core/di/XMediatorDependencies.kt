/*
 * Builds and holds the SDK's shared object graph as a process-wide service locator. initialize()
 * must run first: it stores the Application, app key and client version and builds the
 * OkHttpClient that every Retrofit instance here reuses. Nearly every other member is a Kotlin
 * lazy holder whose provide function runs on the first .value read and reads further holders, so
 * the graph is assembled on demand in whatever order callers first touch it. createInitializer
 * wires the start-up flow and sets activityProvider, while the other create functions assemble
 * per-ad objects (fullscreen ads, waterfall loaders, prebid actions, tracking actions) around
 * those shared singletons. A toggle read inside a provider is fixed once that holder is built,
 * whereas getTimeProvider() and getWaterfallProvider() read theirs again on each call.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import androidx.room.Room
import com.drabenex.xmediator.consent.ConsentService
import com.drabenex.xmediator.consent.ConsentStore
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.adprovider.AdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer as AdProviderPreloader
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryDependencies as AdProviderRepositoryDependencies
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryDependencies as AdProviderRepositoryFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryRegistry as AdProviderRepositoryRegistry
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryDependencies as ManualAdProviderDependencies
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdProviderDependencies as ManualAdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolverFactory as AdCacheWaterfall
import com.drabenex.xmediator.core.domain.adrepository.AdCacheChecker
import com.drabenex.xmediator.core.domain.adrepository.AdCacheRegistry as AdRepositoryCache
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryCacheReporter
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryDependencies
import com.drabenex.xmediator.core.domain.adrepository.AdResolverFactory as AdRepositoryFactory
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryRegistry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryUtils
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.BufferService
import com.drabenex.xmediator.core.domain.cache.AdCacheRegistry
import com.drabenex.xmediator.core.domain.cache.InMemoryCacheStore
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService as CmpProvider
import com.drabenex.xmediator.core.domain.cmp.CmpConfig
import com.drabenex.xmediator.core.domain.consent.ConsentDefaults
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.ElapsedTimeProvider
import com.drabenex.xmediator.core.domain.core.AppDetails as SdkConfig
import com.drabenex.xmediator.core.domain.core.Clock as SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdLoader
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerConfigurationRepository
import com.drabenex.xmediator.core.domain.initialization.InitializationEventTracker
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.NoOpSettingsPreInit
import com.drabenex.xmediator.core.domain.initialization.SettingsPreInit
import com.drabenex.xmediator.core.domain.initialization.SettingsPreInitializer
import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.domain.initialization.settings.NoOpSettingsRefresher
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsApi
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRefresher
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRepository
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationCache
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.prebid.BidLoader as BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider as ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.segmentation.stats.NoOpStatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationTracker as SessionStatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore.DataStoreSegmentationRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsRoomRepository as RoomSessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.segmentation.stats.util.SessionUpdaterExecutor as BannerSizeUtil
import com.drabenex.xmediator.core.domain.stats.LocalStatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory as AdCacheStatusTracker
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstancesRepository
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.ConfiguredEventFilter
import com.drabenex.xmediator.core.domain.tracking.DefaultEventFilter
import com.drabenex.xmediator.core.domain.tracking.EventFilter
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter as EventTracker
import com.drabenex.xmediator.core.domain.tracking.PayloadFactory
import com.drabenex.xmediator.core.domain.tracking.AdsEventsTracker as TrackingService
import com.drabenex.xmediator.core.domain.tracking.batch.EventBatcher as BatchEventsService
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequestFactory as BatchPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.batch.EventBatcher as DefaultBatchEventsService
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository as WaterfallProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.DefaultWaterfallLoadedFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.NetworkInstanceLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.TimeMeasuredWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallStep
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryContext
import com.drabenex.xmediator.core.domain.adrepository.DisabledAdCacheService
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidWaterfallAction
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstanceCachingService as InstanceCachingService
import com.drabenex.xmediator.core.infrastructure.api.EventsApi as BatchEventsApi
import com.drabenex.xmediator.core.infrastructure.api.CircuitBreakerWaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.InitApi as InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.cache.ApiResponseCache
import com.drabenex.xmediator.core.infrastructure.api.cache.CachingWaterfallApi
import com.drabenex.xmediator.core.infrastructure.api.interceptors.BaseInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.CompositeInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.HeaderInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.QueryInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.RequestParamsInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchDataStore
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchRepository
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.HostSwitchService
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.NoHostSwitchInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.PingApi
import com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch.PingService
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreCircuitBreakerConfigurationRepository
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreLocalWaterfallRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrService
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.AnrReportAction
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCommonService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.ErrorRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.CrashReportAction
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ReportErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory as ErrorDomainService
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.ErrorTrackingInitService
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter as NativeCrashRepository
import com.drabenex.xmediator.core.infrastructure.prebid.DefaultBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.DefaultServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionRegistry
import com.drabenex.xmediator.core.infrastructure.providers.AppInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentStatusProvider
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreDeviceInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.MediationNetworkClassProvider
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.StatsInfoProvider
import com.drabenex.xmediator.core.infrastructure.repositories.ApiBatchEventsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InMemorySettingsCache
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsStore
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivityLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.Stopwatch
import com.drabenex.xmediator.core.utils.TimeUtils
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.core.utils.short_
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.NetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import java.lang.ref.WeakReference
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A Kotlin object, so these holders live for the whole process and every caller and thread shares
 * them. Kotlin's default lazy is synchronized, so each provider runs at most once even when first
 * reads happen at the same time. If a provider throws, for example because getApplication() is
 * called before initialize(), the holder stays unbuilt and the next read runs the provider again.
 */
@Suppress("TooManyFunctions")
internal object XMediatorDependencies {
    // Set by initialize(); read through getApplication().
    private var application: Application? = null
    /**
     * Set only by initialize(), and isInitialized() reports whether that has happened.
     * provideSdkConfig and provideRetrofitWithInterceptors copy the key when their holders are
     * first built, so a later initialize() with another key does not reach them. Reading it before
     * initialize() throws UninitializedPropertyAccessException.
     */
    lateinit var appKey: String
    /**
     * Null unless the init settings carry a client version; it is copied into SdkConfig on that
     * holder's first build.
     */
    var clientVersion: String? = null
    /**
     * Rebuilt on every initialize() call. settingsApi and both Retrofit holders keep the client
     * that was current when they were built, and every request through it passes the process-wide
     * CompositeInterceptor.
     */
    lateinit var okHttpClient: OkHttpClient
    /**
     * createInitializer assigns activityProvider from the activity the SDK is initialized with;
     * createPrebidActionWithFactories throws UninitializedPropertyAccessException if it runs before.
     */
    lateinit var activityProvider: ToggleableActivityProvider

    /**
     * Built eagerly, unlike most members. initializeDependencies loads it when adapter versions
     * are toggled on. SdkConfig and the two reflection-based status mappers receive this one
     * instance, and SdkConfig reads its versions only once, when it is first built.
     */
    val adapterVersionRegistry = AdapterVersionRegistry()
    val imageDownloader = lazy { provideImageDownloader() }
    val cmpProvider = lazy { provideCmpProvider() }
    /**
     * Built eagerly over an in-memory store. Every TimeMeasuredWaterfall and AdCacheWaterfall made
     * here gets this same registry, and the cache reporter in createWaterfallLoader takes its
     * instance cache from it.
     */
    val adCacheRegistry = AdCacheRegistry(InMemoryCacheStore())
    val mediationCache = lazy { provideMediationCache() }
    val userProperties = lazy { provideUserProperties() }
    val consentDefaults = lazy { provideConsentDefaults() }
    val consentStore = lazy { provideConsentStore() }
    val consentRepository = lazy { provideConsentRepository() }
    val consentService = lazy { provideConsentService() }
    /**
     * Mutable. It is read when createInitializer runs and when initializationRepository is first
     * built, and both keep the instance they read, so a replacement must be assigned before either
     * of those.
     */
    var settingsSource: SettingsRefresher = NoOpSettingsRefresher()
    val settingsRepository = lazy { provideSettingsRepository() }
    val settingsApi = lazy { provideSettingsApi() }
    val packageName = lazy { providePackageName() }
    val appVersionName = lazy { provideAppVersionName() }
    val sdkConfig = lazy { provideSdkConfig() }
    val deviceInfoProvider = lazy { provideDeviceInfoProvider() }
    val selectedNetworkRepository = lazy { provideSelectedNetworkRepository() }
    val coroutineDispatchers = lazy { provideCoroutineDispatchers() }
    val statsRepository = lazy { provideStatsRepository() }
    val clock = lazy { provideClock() }
    val elapsedTimeProvider = lazy { provideElapsedTimeProvider() }
    val trackingBatchService = lazy { provideTrackingBatchService() }
    val crashStore = lazy { provideCrashStore() }
    val nativeCrashStore = lazy { provideNativeCrashStore() }
    val errorRepository = lazy { provideErrorRepository() }
    val errorCommonService = lazy { provideErrorCommonService() }
    val errorReporter = lazy { provideErrorReporter() }
    val errorDomainService = lazy { provideErrorDomainService() }
    val appScope = lazy { provideAppScope() }
    val settingsStoreRepository = lazy { provideSettingsStoreRepository() }
    val crashService = lazy { provideCrashService() }
    val anrService = lazy { provideAnrService() }
    val errorInitService = lazy { provideErrorInitService() }
    val cachingMediationNetworkWrapperProvider = lazy { provideCachingMediationNetworkWrapperProvider() }
    val hostSwitchDataStore = lazy { provideHostSwitchDataStore() }
    val hostSwitchInterceptor = lazy { provideHostSwitchInterceptor() }
    /**
     * Building this holder has a side effect: it registers the extra interceptors on
     * CompositeInterceptor. The Retrofit it returns is configured the same way as the retrofit
     * holder below.
     */
    val retrofitWithInterceptors = lazy { provideRetrofitWithInterceptors() }
    /**
     * Used only for the ping API. The host-switch interceptor needs that API while
     * retrofitWithInterceptors is still being built, and reading that holder from inside its own
     * initializer would re-enter it.
     */
    val retrofit = lazy { provideRetrofit() }
    val initializationApi = lazy { provideInitializationApi() }
    val waterfallApi = lazy { provideWaterfallApi() }
    val batchEventsApi = lazy { provideBatchEventsApi() }
    val errorReportsApi = lazy { provideErrorReportsApi() }
    val pingApi = lazy { providePingApi() }
    val debuggingSuiteApi = lazy { provideDebuggingSuiteInitApi() }
    val appInfoProvider = lazy { provideAppInfoProvider() }
    val settingsCache = lazy { provideSettingsCache() }
    val initializationRepository = lazy { provideInitializationRepository() }
    val localWaterfallRepository = lazy { provideLocalWaterfallRepository() }
    val circuitBreakerConfigurationRepository = lazy { provideCircuitBreakerConfigurationRepository() }
    /**
     * Read once. A configuration stored later is not seen by this holder or by
     * circuitBreakerWaterfallRepository.
     */
    val circuitBreakerConfiguration = lazy { provideCircuitBreakerConfiguration() }
    val waterfallCache = lazy { provideWaterfallCache() }
    val apiCache = lazy { provideApiCache() }
    val waterfallRepository = lazy { provideWaterfallRepository() }
    val circuitBreakerWaterfallRepository = lazy { provideCircuitBreakerWaterfallRepository() }
    val adRepositoryCache = lazy { provideAdRepositoryCache() }
    val instanceCache = lazy { provideInstanceCache() }
    /**
     * A single DiscardedCachedInstancesRepository shared by every request, every tracking action,
     * the three dependency objects and instanceCachingService.
     */
    internal val instanceCaching = lazy { DiscardedCachedInstancesRepository() }
    /**
     * Keeps the time provider that getTimeProvider() returned when this holder was first built.
     * The two ad provider factories and the ad repository factory all receive this instance.
     */
    val adLifecycleFactory = lazy { AdLifecycleFactory(getTimeProvider()) }
    val instanceCachingService = lazy { provideInstanceCachingService() }
    val adRepositoryDependencies = lazy { provideAdRepositoryDependencies() }
    val adProviderRepositoryDependencies = lazy { provideAdProviderRepositoryDependencies() }
    val manualAdProviderDependencies = lazy { provideManualAdProviderDependencies() }
    internal val manualAdProviderFactory = lazy { provideManualAdProviderFactory() }
    internal val adProviderRepositoryFactory = lazy { provideAdProviderRepositoryFactory() }
    val adRepositoryFactory = lazy { provideAdRepositoryFactory() }
    val consentInfoProvider = lazy { provideConsentInfoProvider() }
    val statsInfoProvider = lazy { provideStatsInfoProvider() }
    val bufferService = lazy { provideBufferService() }
    internal val adProviderRepositoryRegistry = lazy { provideAdProviderRepositoryRegistry() }
    val adRepositoryRegistry = lazy { provideAdRepositoryRegistry() }
    internal val adProviderFactory = lazy { provideAdProviderFactory() }
    val sessionStatsDatabase = lazy { provideSessionStatsDatabase() }
    val sessionStatsRoomRepository = lazy { provideSessionStatsRoomRepository() }
    val segmentationRepository = lazy { provideSegmentationRepository() }
    val sessionStats = lazy { provideSessionStats() }
    internal val trackingService = lazy { provideTrackingService() }
    val initializationSession = lazy { provideInitializationSession() }
    val settingsPreInit = lazy { provideSettingsPreInit() }
    val x3mNetworkRepository = lazy { provideX3MInMemoryNetworkRepository() }
    val networkRepository = lazy { provideInMemoryNetworkRepository() }
    val abTestRepository = lazy { provideHybridAbTestRepository() }
    /**
     * Built eagerly and handed to MediationService.
     */
    val mediationRepository = InMemoryMediationRepository()
    val gestureDetector = lazy { provideOneShakeDetector() }
    val adRepositoryUtils = lazy { provideAdRepositoryUtils() }
    val debuggingSuiteRepository = lazy { provideDebuggingSuiteRepository() }
    val eventViewerRepository = lazy { provideInMemoryEventViewerRepository() }
    val testingToolsService = lazy { provideTestingToolsService() }
    val getSelectedNetwork = lazy { provideGetSelectedNetwork() }
    val adapterStatusMapper = lazy { provideReflectionAdapterStatusMapper() }
    val networkStatusService = lazy { provideNetworkStatusService() }
    val mediationService = lazy { provideMediationService() }
    val abTestService = lazy { provideAbTestService() }
    val eventTracker = lazy { provideEventTracker() }
    val consentStatusProvider = lazy { provideConsentStatusProvider() }
    val loggersFactory = lazy { provideLoggersFactory() }
    val networkStatusMapper = lazy { provideCacheNetworkStatusMapper() }

    /**
     * Must run before any holder whose provider calls getApplication() or reads appKey or
     * okHttpClient. Calling it again replaces application, appKey, clientVersion and okHttpClient
     * for later reads, but holders already built keep the values they captured.
     */
    fun initialize(application: Application, appKey: String, initSettings: InitSettings) {
        this.application = application
        this.appKey = appKey
        this.clientVersion = initSettings.clientVersion
        // BaseInterceptor goes onto CompositeInterceptor before the client exists.
        // provideRetrofitWithInterceptors later adds the remaining interceptors to the same
        // object.
        CompositeInterceptor.add(BaseInterceptor)
        // A CookieManager built with no arguments keeps cookies in memory, so with ACCEPT_ALL
        // cookies from any host are stored, but only for the life of this process.
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(CompositeInterceptor)
            .cookieJar(JavaNetCookieJar(CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }))
            .build()
    }

    /**
     * True once initialize() has assigned appKey. It does not check application or okHttpClient,
     * which initialize() sets in the same call.
     */
    fun isInitialized(): Boolean = ::appKey.isInitialized

    /**
     * Every provider that needs a Context goes through here, so reading such a holder before
     * initialize() throws IllegalStateException.
     */
    fun getApplication(): Application {
        return application
            ?: throw IllegalStateException("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    }

    /**
     * Chosen on every call, so objects built later follow the current toggle, while objects that
     * took a provider at build time keep the one they got. Both holders are lazy, so the clock is
     * built only when this toggle or another provider asks for it.
     */
    fun getTimeProvider(): TimeProvider =
        if (XMediatorToggles.isLatencyFixDisabled) {
            clock.value
        } else {
            elapsedTimeProvider.value
        }

    // The circuit breaker waterfall is used only when toggled on and enabled by its stored configuration.
    fun getWaterfallProvider(): WaterfallProvider {
        // && short-circuits, so when the toggle is off the configuration repository is not read
        // here. Both conditions are checked again on each call.
        return if (XMediatorToggles.isCircuitBreakerEnabled && circuitBreakerConfigurationRepository.value.isEnabled()) {
            // Relies on circuitBreakerWaterfallRepository being non-null whenever isEnabled() is
            // true. That holder is null when no configuration was stored at its first build, and
            // !! would then throw NullPointerException.
            circuitBreakerWaterfallRepository.value!!
        } else {
            waterfallRepository.value
        }
    }

    /**
     * Run with the Application during start-up. It points SessionParamsRepository at the shared
     * InitializationSession, then, only under the matching toggles, attaches local stats storage
     * to the StatsRepository and loads adapter versions.
     */
    fun initializeDependencies(application: Application) {
        // Forces initializationSession to be built here, so SessionParamsRepository and every
        // holder that reads initializationSession share one session.
        SessionParamsRepository.initializationSession = initializationSession.value

        if (XMediatorToggles.devicePropertiesEnabled) {
            val repository = statsRepository.value
            // The session is taken from the repository object, not from the initializationSession
            // holder.
            val session = repository.initializationSession
            // Shared database instance, built on first use.
            val database = XMediatorDatabase.instance ?: synchronized(XMediatorDatabase) {
                // Runs only when no instance is stored yet, and uses the application context so
                // the database does not hold an Activity. fallbackToDestructiveMigration makes
                // Room drop and recreate the tables when the schema version changes without a
                // migration, so stored rows are lost. The database is built whenever device
                // properties are on, even if local stats stay off below.
                Room.databaseBuilder(
                    application.applicationContext,
                    XMediatorDatabase::class.java,
                    "xmediator_db"
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { XMediatorDatabase.instance = it }
            }
            // A separate CoroutineDispatchers instance, not the coroutineDispatchers holder.
            val dispatcherContext = CoroutineDispatchers().context.value
            // With local stats toggled off the property is set to null, which clears any
            // repository attached by an earlier call.
            repository.localStats = if (XMediatorToggles.statsLocalEnabled) {
                LocalStatsRepository(database, session, dispatcherContext, TimeUtils.hoursAgoToMillis)
            } else {
                null
            }
        }

        if (XMediatorToggles.adapterVersionsEnabled) {
            // Needs only the Context, so it can run before any holder is built. If SdkConfig is
            // built before this call, it keeps whatever versions the registry held at that moment.
            adapterVersionRegistry.load(application.applicationContext)
        }
    }

    /**
     * Builds the object that runs SDK start-up. Reading the holders passed below builds a large
     * part of the graph at once. For example, initializationRepository reads initializationApi and
     * debuggingSuiteRepository reads debuggingSuiteApi, and both of those build
     * retrofitWithInterceptors. So by the time this returns, the host-switch, header, query and
     * request-params interceptors are on CompositeInterceptor.
     */
    internal fun createInitializer(activity: Activity, clearInstall: Boolean, testMode: Boolean): Initializer {
        val application = activity.application
        // The Initializer gets only a WeakReference, so it does not keep the Activity alive after
        // the Activity is destroyed.
        val activityWeakReference = WeakReference(activity)
        // The ad paths take their activity from this provider; the callbacks track the top ones.
        TopActivityLifecycleCallbacks.registerWith(activity)
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        // Replaced on every call. Prebid actions built afterwards get the provider made from this
        // call's Activity; actions built earlier keep the old one.
        activityProvider =
            ToggleableActivityProvider(DefaultActivityProvider(activity), TopActivityProvider(), TopActivitiesProvider())
        // settingsSource is read now, so a replacement assigned later does not reach this
        // Initializer. The AdProviderStarter wraps a preloader over the same
        // adProviderRepositoryRegistry that adProviderFactory uses for fullscreen ads.
        return Initializer(
            initializationSession.value,
            coroutineDispatchers.value,
            InitializationEventTracker(
                clearInstall,
                testMode,
                sdkConfig.value,
                consentInfoProvider.value,
                statsInfoProvider.value,
                consentRepository.value,
                userProperties.value,
                initializationSession.value,
                eventTracker.value,
                sessionStats.value,
                abTestService.value
            ),
            cachingMediationNetworkWrapperProvider.value,
            initializationRepository.value,
            application,
            activityWeakReference,
            getTimeProvider(),
            statsRepository.value,
            userProperties.value,
            crashService.value,
            anrService.value,
            ReportErrors(
                appScope.value,
                crashStore.value,
                nativeCrashStore.value,
                errorReporter.value,
                errorReportsApi.value,
                sdkConfig.value,
                userProperties.value,
                consentInfoProvider.value,
                statsInfoProvider.value,
                clearInstall,
                testMode,
                consentRepository.value,
                eventTracker.value
            ),
            AppLifecycleLogger(),
            consentDefaults.value,
            circuitBreakerConfigurationRepository.value,
            localWaterfallRepository.value,
            appInfoProvider.value,
            debuggingSuiteRepository.value,
            sdkConfig.value,
            deviceInfoProvider.value,
            gestureDetector.value,
            application.xMediatorDataStore,
            eventTracker.value,
            adRepositoryUtils.value,
            settingsStoreRepository.value,
            adRepositoryRegistry.value,
            errorInitService.value,
            AdProviderStarter(AdProviderPreloader(adProviderRepositoryRegistry.value, adRepositoryUtils.value)),
            sessionStats.value,
            settingsSource,
            mediationCache.value
        )
    }

    /**
     * Assembles one fullscreen ad. Each call gets a fresh id, logger, tracking action, loader and
     * Stopwatch, built around the shared buffer service, repository registry and tracking service.
     * activity may be null, in which case the WeakReference holds null.
     */
    fun createFullscreenAd(
        adType: AdType,
        activity: Activity?,
        placementId: String,
        clearInstall: Boolean,
        testMode: Boolean
    ): FullscreenAd {
        val activityWeakReference = WeakReference(activity)
        // This one id tags the logger, the tracking action, the loader and the ad, so their output
        // for a single ad can be matched.
        val uuid = UUID.randomUUID().short_()
        val logger = AdTypeLogger(adType.longName, uuid)
        val adTrackingAction = createAdTrackingAction(placementId, adType, uuid)
        // The registry lookup and the provider creation use the same cache type, derived from
        // adType with a null argument.
        val adRepository = adRepositoryRegistry.value.getAdProvider(adType.toAdCacheType(null))
        val adProvider = adProviderFactory.value.createProvider(adType.toAdCacheType(null), placementId)
        val dispatchers = coroutineDispatchers.value
        // TrackingService is process-wide. Each ad gets its own tracking dependencies wrapping it
        // together with this ad's tracking action.
        val adTracker = TrackingDependencies(adTrackingAction, getTimeProvider(), trackingService.value)
        // The loader and the ad receive the same adRepository and adProvider instances.
        val loader = FullscreenAdLoader(
            placementId,
            uuid,
            adType,
            activityWeakReference,
            clearInstall,
            testMode,
            bufferService.value,
            adRepository,
            adProvider
        )
        return FullscreenAd(
            uuid,
            placementId,
            adType,
            dispatchers,
            logger,
            adTracker,
            loader,
            adTrackingAction,
            adRepository,
            Stopwatch(),
            adProvider
        )
    }

    /**
     * Picks the bidder factories by ad type and delegates. INTERSTITIAL gets the interstitial
     * pair. BANNER and REWARDED both fall to the else branch and get the default pair.
     */
    fun createPrebidAction(
        placementId: String,
        adType: AdType,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String
    ): PrebidWaterfallAction {
        // Declared without values. Kotlin's definite-assignment check requires each branch below
        // to assign both vals before they are used.
        val bidderAdapterFactory: BidderAdapterFactory
        val serverBidderAdapterFactory: ServerBidderAdapterFactory

        if (adType == AdType.INTERSTITIAL) {
            bidderAdapterFactory = InterstitialBidderAdapterFactory()
            serverBidderAdapterFactory = InterstitialServerBidderAdapterFactory()
        } else {
            bidderAdapterFactory = DefaultBidderAdapterFactory()
            serverBidderAdapterFactory = DefaultServerBidderAdapterFactory()
        }
        return createPrebidActionWithFactories(
            placementId,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            application,
            activityWeakReference,
            uuid
        )
    }

    /**
     * The banner's waterfall loader. As for the other ad types, the request's test and verbose flags
     * are those of the init settings; the banner's retryEnabled and reloadRejectedAds are not part
     * of the request.
     */
    @Suppress("LongParameterList", "UnusedParameter")
    internal fun createResolveWaterfall(
        placementId: String,
        adType: AdType,
        uuid: String,
        retryEnabled: Boolean,
        reloadRejectedAds: Boolean,
        activityWeakReference: WeakReference<Activity>,
        size: Banner.Size?,
        loadResultNotifier: AdTrackingAction,
    ): WaterfallStep = createWaterfallLoader(
        placementId, adType, uuid, SessionParamsRepository.initSettings.test, SessionParamsRepository.initSettings.verbose,
        activityWeakReference, size, loadResultNotifier,
    )

    /**
     * Builds the waterfall step for one ad load. Each call gets its own request, cache reporter
     * and TimeMeasuredWaterfall, plus a new DefaultWaterfallLoadedFactory unless a loader is
     * passed in; every other part comes from shared holders. clearInstall and testMode go straight
     * into the AdRequest2.
     */
    @Suppress("LongParameterList")
    internal fun createWaterfallLoader(
        placementId: String,
        adType: AdType,
        uuid: String,
        clearInstall: Boolean,
        testMode: Boolean,
        activityWeakReference: WeakReference<Activity>,
        size: Banner.Size? = null,
        loadResultNotifier: AdTrackingAction,
        waterfallLoadedFactory: WaterfallLoader = DefaultWaterfallLoadedFactory()
    ): WaterfallStep {
        // With cache reports toggled on, the reporter gets the cache report config from the
        // session's instance caching config (null when that config is absent) and the instance
        // cache for this ad type and size. With the toggle off, every argument is null.
        val cacheReporter = if (XMediatorToggles.sendCacheReport) {
            AdRepositoryCacheReporter(
                null,
                SessionParamsRepository.instanceCachingConfig?.cacheReportConfig,
                null,
                adCacheRegistry.instanceCacheFor(adType, size)
            )
        } else {
            AdRepositoryCacheReporter(null, null, null, null)
        }
        // A new AdCacheStatusTracker is built for each request over the shared adRepositoryCache.
        // The request also carries the shared consent, user-property, stats and A/B test objects.
        val request = AdRequest2(
            placementId,
            adType,
            clearInstall,
            testMode,
            sdkConfig.value,
            consentInfoProvider.value,
            userProperties.value,
            statsInfoProvider.value,
            size,
            consentRepository.value,
            eventTracker.value,
            AdCacheStatusTracker(adRepositoryCache.value),
            cacheReporter,
            instanceCaching.value,
            sessionStats.value,
            abTestService.value
        )
        // getWaterfallProvider() is evaluated per loader, so each new loader follows the current
        // toggle and isEnabled(). This differs from the repositories built from the *Dependencies
        // objects.
        // The ad repository's engine runs the load; with the disabled cache nothing it loads is
        // kept for later, so the result is this load's alone.
        return AdRepositoryContext(
            placementId,
            request,
            getWaterfallProvider(),
            coroutineDispatchers.value,
            getTimeProvider(),
            statsRepository.value,
            uuid,
            loadResultNotifier,
            adType,
            createTimeMeasuredWaterfall(getTimeProvider(), uuid, activityWeakReference, adType, size),
            DisabledAdCacheService,
            waterfallLoadedFactory,
            InternalLoadResultFactory(statsRepository.value)
        )
    }

    /**
     * This function and createAdCacheWaterfall each build their own NetworkInstanceLoader for the
     * given id and Activity, over the shared wrapper provider, stored settings and mediation
     * cache. getApplication() throws here if initialize() has not run.
     */
    internal fun createTimeMeasuredWaterfall(
        timeMeasurementTimeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adType: AdType,
        size: Banner.Size?
    ): TimeMeasuredWaterfall {
        val networkInstanceLoader = NetworkInstanceLoader(
            uuid,
            getApplication(),
            activityWeakReference,
            adType,
            size,
            coroutineDispatchers.value,
            cachingMediationNetworkWrapperProvider.value,
            settingsStoreRepository.value,
            mediationCache.value
        )
        // The shared adCacheRegistry is passed in, so this waterfall uses the same registry that
        // the reporter in createWaterfallLoader takes its instance cache from.
        return TimeMeasuredWaterfall(networkInstanceLoader, adCacheRegistry, timeMeasurementTimeProvider, uuid, adType, size)
    }

    /**
     * Differs from createTimeMeasuredWaterfall in two ways. It takes an AdCacheType, which is
     * converted to an AdType for the loader and the result, and it adds an AdCacheChecker for that
     * cache type.
     */
    internal fun createAdCacheWaterfall(
        timeMeasurementTimeProvider: TimeProvider,
        uuid: String,
        activityWeakReference: WeakReference<Activity>,
        adCacheType: AdCacheType,
        size: Banner.Size?
    ): AdCacheWaterfall {
        val networkInstanceLoader = NetworkInstanceLoader(
            uuid,
            getApplication(),
            activityWeakReference,
            adCacheType.toAdType(),
            size,
            coroutineDispatchers.value,
            cachingMediationNetworkWrapperProvider.value,
            settingsStoreRepository.value,
            mediationCache.value
        )
        return AdCacheWaterfall(
            networkInstanceLoader,
            adCacheRegistry,
            timeMeasurementTimeProvider,
            AdCacheChecker(adCacheType),
            uuid,
            adCacheType.toAdType(),
            size
        )
    }

    /**
     * Takes the time provider from getTimeProvider() and the application from its caller rather
     * than from getApplication(). activityProvider is read at call time, so the action gets
     * whichever provider createInitializer set last.
     */
    @Suppress("LongParameterList")
    fun createPrebidActionWithFactories(
        placementId: String,
        bidderAdapterFactory: BidderAdapterFactory,
        serverBidderAdapterFactory: ServerBidderAdapterFactory,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String
    ): PrebidWaterfallAction =
        PrebidWaterfallAction(
            placementId,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider.value,
            consentRepository.value,
            getTimeProvider(),
            application,
            activityWeakReference,
            uuid,
            activityProvider
        )

    /**
     * Builds the tracking action for one ad, with its own PayloadFactory and event filter. The
     * batch service, the event viewer repository and the instance caching repository are shared
     * across all ads. uuid may be null and is passed through unchanged.
     */
    fun createAdTrackingAction(placementId: String, adType: AdType, uuid: String?): AdTrackingAction {
        val payloadFactory = PayloadFactory(
            adType,
            sdkConfig.value,
            userProperties.value,
            consentInfoProvider.value,
            consentRepository.value,
            statsRepository.value,
            eventTracker.value,
            AdCacheStatusTracker(adRepositoryCache.value),
            PackageInfoProvider()
        )

        // Events configured for the ad type; without a configuration the default filter is used.
        val eventFilter: EventFilter = SessionParamsRepository.trackingConfiguration.eventsConfiguration?.let {
            // This when is used as an expression, so it must cover every AdType. Adding a constant
            // to AdType stops compilation until a branch is added here.
            when (adType) {
                AdType.BANNER -> it.bannerEvents
                AdType.INTERSTITIAL -> it.interstitialEvents
                AdType.REWARDED -> it.rewardedEvents
            }
        }?.let {
            // Reached only when a configuration exists and the list for this ad type is non-null.
            // For example, a configuration whose bannerEvents is null still gives a banner the
            // DefaultEventFilter.
            ConfiguredEventFilter(it)
        } ?: DefaultEventFilter()

        // SaveViewerEvent gets the clock holder directly rather than getTimeProvider(), so its
        // time source does not follow the latency toggle.
        return AdTrackingAction(
            payloadFactory,
            eventFilter,
            trackingBatchService.value,
            EventPayloadFactory(placementId, adType, SessionParamsRepository),
            SaveViewerEvent(
                clock.value,
                eventViewerRepository.value,
                deviceInfoProvider.value,
                debuggingSuiteRepository.value
            ),
            uuid,
            instanceCaching.value,
            PackageInfoProvider(),
            coroutineDispatchers.value
        )
    }

    private fun provideImageDownloader(): OkHttpImageDownloader {
        // Uses a plain OkHttpClient() rather than okHttpClient, so image downloads skip
        // CompositeInterceptor and the cookie jar, and this holder can be built before
        // initialize().
        return OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository)
    }

    /**
     * Built with CmpConfig.DEFAULT; no other configuration is passed anywhere here.
     */
    private fun provideCmpProvider(): CmpProvider = CmpProvider(CmpConfig.DEFAULT, coroutineDispatchers.value)

    private fun provideMediationCache(): MediationCache = MediationCache()

    /**
     * The mediationCache instance given to UserProperties is the same one the network loaders and
     * the Initializer receive.
     */
    private fun provideUserProperties(): UserProperties = UserProperties(mediationCache.value)

    private fun provideConsentDefaults(): ConsentDefaults = ConsentDefaults(0)

    private fun provideConsentStore(): ConsentStore = ConsentStore(getApplication())

    /**
     * A single consentStore instance backs both ConsentRepository and ConsentService.
     */
    private fun provideConsentRepository(): ConsentRepository =
        ConsentRepository(consentDefaults.value, consentStore.value)

    private fun provideConsentService(): ConsentService =
        ConsentService(consentStore.value, consentRepository.value)

    private fun provideSettingsRepository(): SettingsRepository =
        SettingsRepository(settingsApi.value)

    /**
     * A Retrofit separate from the two holders below, built over okHttpClient as it is when this
     * holder is first read. It neither reads nor builds retrofitWithInterceptors, so building it
     * does not add the extra interceptors. HostSupplier.host is read once, here.
     */
    private fun provideSettingsApi(): SettingsApi = Retrofit.Builder()
        .baseUrl(HostSupplier.host)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
        .create(SettingsApi::class.java)

    /**
     * Used as the bundle id in SdkConfig and as the package looked up in provideAppVersionName.
     */
    private fun providePackageName(): String = getApplication().packageName

    /**
     * Returns an empty string when versionName is null or when getPackageInfo throws, for example
     * with NameNotFoundException. The exception is swallowed.
     */
    private fun provideAppVersionName(): String {
        var appVersionName = ""
        try {
            val versionName = getApplication().packageManager.getPackageInfo(packageName.value, 0).versionName
            if (versionName != null) {
                appVersionName = versionName
            }
        } catch (ignored: Exception) {
        }
        return appVersionName
    }

    /**
     * Reads appKey, so building this before initialize() throws
     * UninitializedPropertyAccessException. clientVersion and the adapter versions are copied at
     * first build, and later changes to either are not seen.
     */
    private fun provideSdkConfig(): SdkConfig = SdkConfig(
        appKey,
        bundleId = packageName.value,
        appVersion = appVersionName.value,
        clientVersion = clientVersion,
        adapterVersions = adapterVersionRegistry.getAdapterVersions()
    )

    /**
     * Backed by the application's xMediatorDataStore, like most persistent holders here; only the
     * local waterfall repository uses waterfallDataStore instead.
     */
    private fun provideDeviceInfoProvider(): DataStoreDeviceInfoProvider =
        DataStoreDeviceInfoProvider(getApplication().xMediatorDataStore)

    private fun provideSelectedNetworkRepository(): DataStoreSelectedNetworkRepository =
        DataStoreSelectedNetworkRepository(getApplication().xMediatorDataStore)

    /**
     * Each call makes a new CoroutineDispatchers. The holder keeps one instance for the graph, but
     * several providers below build their own instead.
     */
    private fun provideCoroutineDispatchers(): CoroutineDispatchers {
        return CoroutineDispatchers()
    }

    /**
     * Takes the shared InitializationSession and builds it if it does not exist yet.
     */
    private fun provideStatsRepository(): StatsRepository = StatsRepository(initializationSession.value)

    private fun provideClock(): SystemTimeProvider {
        return SystemTimeProvider()
    }

    private fun provideElapsedTimeProvider(): ElapsedTimeProvider {
        return ElapsedTimeProvider()
    }

    /**
     * Reads the batch configuration from SessionParamsRepository once, at first build, so a
     * configuration that arrives later does not reach this batcher. Events are sent through the
     * API built on retrofitWithInterceptors.
     */
    private fun provideTrackingBatchService(): BatchEventsService {
        return DefaultBatchEventsService(
            SessionParamsRepository.trackingConfiguration.batchConfiguration,
            ApiBatchEventsRepository(batchEventsApi.value),
            BatchPayloadFactory(sdkConfig.value),
            coroutineDispatchers.value,
            sessionStats.value
        )
    }

    /**
     * Uses the clock holder, not getTimeProvider().
     */
    private fun provideCrashStore(): CrashFileRepository =
        CrashFileRepository(getApplication(), clock.value)

    private fun provideNativeCrashStore(): NativeCrashRepository =
        NativeCrashRepository(getApplication(), getApplication().xMediatorDataStore, errorDomainService.value)

    private fun provideErrorRepository(): ErrorRepository = ErrorRepository()

    private fun provideErrorCommonService(): ErrorCommonService = ErrorCommonService(errorRepository.value)

    private fun provideErrorReporter(): ErrorReporter = ErrorReporter(consentInfoProvider.value)

    private fun provideErrorDomainService(): ErrorDomainService = ErrorDomainService(clock.value)

    /**
     * Wraps the context of a new CoroutineDispatchers rather than the coroutineDispatchers holder.
     * createInitializer hands this scope to ReportErrors.
     */
    private fun provideAppScope(): CoroutineScope = CoroutineScope(CoroutineDispatchers().context.value)

    private fun provideSettingsStoreRepository(): StoredSettingsRepository =
        StoredSettingsRepository(StoredSettingsStore(getApplication().xMediatorDataStore, Gson()))

    /**
     * CrashService and AnrService each get their own report action, but both actions receive the
     * same errorDomainService and crashStore, and both services share errorCommonService.
     */
    private fun provideCrashService(): CrashService =
        CrashService(
            CrashReportAction(errorDomainService.value, crashStore.value),
            errorCommonService.value
        )

    private fun provideAnrService(): AnrService =
        AnrService(
            getApplication(),
            errorCommonService.value,
            AnrReportAction(errorDomainService.value, crashStore.value)
        )

    private fun provideErrorInitService(): ErrorTrackingInitService =
        ErrorTrackingInitService(errorDomainService.value, crashStore.value)

    /**
     * Captures getTimeProvider() at first build, so later changes to the latency toggle do not
     * reach this provider. It is shared by the Initializer, both waterfall builders and every
     * prebid action.
     */
    private fun provideCachingMediationNetworkWrapperProvider(): CachingMediationNetworkWrapperProvider =
        CachingMediationNetworkWrapperProvider(
            MediationNetworkClassProvider(),
            MediationNetworkWrapperFactory(
                coroutineDispatchers.value,
                statsRepository.value,
                consentRepository.value,
                getTimeProvider(),
                userProperties.value
            )
        )

    private fun provideHostSwitchDataStore(): HostSwitchDataStore =
        HostSwitchDataStore(getApplication().xMediatorDataStore)

    /**
     * The toggle is read once, at first build, so flipping hostSwitchingEnabled later has no
     * effect on the installed interceptor.
     */
    private fun provideHostSwitchInterceptor(): Interceptor =
        if (XMediatorToggles.hostSwitchingEnabled) {
            // Builds pingApi from the plain retrofit holder, so this provider does not depend on
            // retrofitWithInterceptors.
            HostSwitchInterceptor(
                HostSwitchService(
                    HostSwitchRepository(hostSwitchDataStore.value),
                    PingService(pingApi.value),
                    coroutineDispatchers.value
                )
            )
        } else {
            NoHostSwitchInterceptor()
        }

    /**
     * Runs once, because the lazy holder keeps the interceptors from being added a second time.
     * They join CompositeInterceptor in this order, after the BaseInterceptor from initialize().
     * They are registered on that object rather than on this Retrofit.
     */
    private fun provideRetrofitWithInterceptors(): Retrofit {
        CompositeInterceptor.add(hostSwitchInterceptor.value)
        CompositeInterceptor.add(HeaderInterceptor())
        CompositeInterceptor.add(QueryInterceptor(0))
        // appKey is captured when this holder is built.
        CompositeInterceptor.add(
            RequestParamsInterceptor(
                appKey,
                appInfoProvider.value,
                userProperties.value,
                consentInfoProvider.value
            )
        )
        // Same setup as provideRetrofit; the only difference between the two holders is the
        // registration above.
        return Retrofit.Builder()
            .baseUrl(HostSupplier.host)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    private fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(HostSupplier.host)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    /**
     * The initialization, waterfall, batch events, error reports and debugging suite APIs all come
     * from retrofitWithInterceptors, so building any of them registers the extra interceptors
     * first.
     */
    private fun provideInitializationApi(): InitializationApi {
        return retrofitWithInterceptors.value.create(InitializationApi::class.java)
    }

    private fun provideWaterfallApi(): WaterfallApi {
        return retrofitWithInterceptors.value.create(WaterfallApi::class.java)
    }

    private fun provideBatchEventsApi(): BatchEventsApi {
        return retrofitWithInterceptors.value.create(BatchEventsApi::class.java)
    }

    private fun provideErrorReportsApi(): ErrorReportsApi {
        return retrofitWithInterceptors.value.create(ErrorReportsApi::class.java)
    }

    private fun providePingApi(): PingApi {
        // The only API built on the plain Retrofit.
        return retrofit.value.create(PingApi::class.java)
    }

    private fun provideDebuggingSuiteInitApi(): DebuggingSuiteInitApi {
        return retrofitWithInterceptors.value.create(DebuggingSuiteInitApi::class.java)
    }

    private fun provideAppInfoProvider(): AppInfoProvider = AppInfoProvider(getApplication().xMediatorDataStore)

    private fun provideSettingsCache(): InMemorySettingsCache = InMemorySettingsCache()

    /**
     * settingsSource is captured here, so reassigning it later does not reach this repository.
     * settingsCache is the same instance the local waterfall repository reads.
     */
    private fun provideInitializationRepository(): InitializationRepository {
        return InitializationRepository(
            initializationApi.value,
            settingsCache.value,
            settingsSource
        )
    }

    /**
     * Uses waterfallDataStore, not the xMediatorDataStore that the other persistent holders use.
     */
    private fun provideLocalWaterfallRepository(): DataStoreLocalWaterfallRepository =
        DataStoreLocalWaterfallRepository(getApplication().waterfallDataStore, settingsCache.value)

    private fun provideCircuitBreakerConfigurationRepository(): DataStoreCircuitBreakerConfigurationRepository =
        DataStoreCircuitBreakerConfigurationRepository(getApplication().xMediatorDataStore)

    /**
     * Null when no configuration is stored at first read, and the holder keeps that result for the
     * rest of the process.
     */
    private fun provideCircuitBreakerConfiguration(): CircuitBreakerConfigurationDTO? =
        circuitBreakerConfigurationRepository.value.getConfiguration()

    private fun provideWaterfallCache(): WaterfallCache = WaterfallCache(0)

    private fun provideApiCache(): ApiResponseCache = ApiResponseCache(0)

    /**
     * The same ApiResponseCache instance fills both cache parameters of CachingWaterfallApi.
     */
    private fun provideWaterfallRepository(): WaterfallRepository {
        return WaterfallRepository(
            CachingWaterfallApi(
                waterfallApi.value,
                apiCache.value,
                apiCache.value,
                initializationSession.value
            )
        )
    }

    /**
     * Null when circuitBreakerConfiguration is null. Otherwise it wraps the waterfall API together
     * with the local waterfall repository and the stored configuration. It sits under the same
     * caching layer and the same apiCache as waterfallRepository, so the two repositories share
     * one response cache.
     */
    private fun provideCircuitBreakerWaterfallRepository(): WaterfallRepository? {
        return circuitBreakerConfiguration.value?.let {
            WaterfallRepository(
                CachingWaterfallApi(
                    CircuitBreakerWaterfallApi(
                        waterfallApi.value,
                        localWaterfallRepository.value,
                        coroutineDispatchers.value,
                        it
                    ),
                    apiCache.value,
                    apiCache.value,
                    initializationSession.value
                )
            )
        }
    }

    /**
     * Returns the AdRepositoryCache object itself, so the holder and any direct references see one
     * instance.
     */
    private fun provideAdRepositoryCache(): AdRepositoryCache = AdRepositoryCache

    /**
     * Not a separate object: this is the same instance as instanceCachingService.value, exposed as
     * an InstanceCache.
     */
    private fun provideInstanceCache(): InstanceCache = instanceCachingService.value

    private fun provideInstanceCachingService(): InstanceCachingService = InstanceCachingService(instanceCaching.value)

    /**
     * getWaterfallProvider() and getTimeProvider() are evaluated once, at first build.
     * Repositories made from these dependencies keep that choice even if the toggles or the stored
     * configuration change later, whereas createWaterfallLoader asks again on every load.
     */
    private fun provideAdRepositoryDependencies(): AdRepositoryDependencies {
        return AdRepositoryDependencies(
            getWaterfallProvider(),
            coroutineDispatchers.value,
            getTimeProvider(),
            statsRepository.value,
            sdkConfig.value,
            consentInfoProvider.value,
            userProperties.value,
            statsInfoProvider.value,
            consentRepository.value,
            eventTracker.value,
            adRepositoryCache.value,
            instanceCaching.value,
            sessionStats.value,
            abTestService.value
        )
    }

    /**
     * Same constructor and arguments as provideAdRepositoryDependencies, but a separate instance.
     * It fixes its waterfall provider and time provider at its own first build, which may happen
     * at a different time.
     */
    private fun provideAdProviderRepositoryDependencies(): AdProviderRepositoryDependencies {
        return AdProviderRepositoryDependencies(
            getWaterfallProvider(),
            coroutineDispatchers.value,
            getTimeProvider(),
            statsRepository.value,
            sdkConfig.value,
            consentInfoProvider.value,
            userProperties.value,
            statsInfoProvider.value,
            consentRepository.value,
            eventTracker.value,
            adRepositoryCache.value,
            instanceCaching.value,
            sessionStats.value,
            abTestService.value
        )
    }

    /**
     * A third instance of the same type with the same arguments, used only by the manual ad
     * provider factory.
     */
    private fun provideManualAdProviderDependencies(): ManualAdProviderDependencies {
        return ManualAdProviderDependencies(
            getWaterfallProvider(),
            coroutineDispatchers.value,
            getTimeProvider(),
            statsRepository.value,
            sdkConfig.value,
            consentInfoProvider.value,
            userProperties.value,
            statsInfoProvider.value,
            consentRepository.value,
            eventTracker.value,
            adRepositoryCache.value,
            instanceCaching.value,
            sessionStats.value,
            abTestService.value
        )
    }

    /**
     * Both ad provider factories and the ad repository factory take the one adLifecycleFactory, so
     * they all share the time provider it captured.
     */
    private fun provideManualAdProviderFactory(): ManualAdProviderFactory {
        return ManualAdProviderFactory(
            getApplication(),
            manualAdProviderDependencies.value,
            adLifecycleFactory.value,
            coroutineDispatchers.value
        )
    }

    private fun provideAdProviderRepositoryFactory(): AdProviderRepositoryFactory {
        return AdProviderRepositoryFactory(
            getApplication(),
            adProviderRepositoryDependencies.value,
            adLifecycleFactory.value,
            coroutineDispatchers.value
        )
    }

    private fun provideAdRepositoryFactory(): AdRepositoryFactory {
        val application = getApplication()
        val dependencies = adRepositoryDependencies.value
        // Unlike the two ad provider factories, this one also takes adRepositoryCache and takes no
        // dispatchers.
        return AdRepositoryFactory(
            application,
            adRepositoryCache.value,
            dependencies,
            adLifecycleFactory.value
        )
    }

    /**
     * Building this also builds the consent chain: consentStatusProvider reads consentRepository,
     * which reads consentStore. That chain and appInfoProvider both call getApplication().
     */
    private fun provideConsentInfoProvider(): ConsentInfoProvider =
        ConsentInfoProvider(appInfoProvider.value, consentStatusProvider.value)

    private fun provideStatsInfoProvider(): StatsInfoProvider = StatsInfoProvider(statsRepository.value)

    /**
     * Shares the single waterfallCache holder.
     */
    private fun provideBufferService(): BufferService = BufferService(
        coroutineDispatchers.value,
        waterfallCache.value,
        getApplication()
    )

    /**
     * Built on adProviderRepositoryFactory. The Initializer's preloader and adProviderFactory both
     * use this one registry.
     */
    private fun provideAdProviderRepositoryRegistry(): AdProviderRepositoryRegistry =
        AdProviderRepositoryRegistry(
            coroutineDispatchers.value,
            adRepositoryCache.value,
            adProviderRepositoryFactory.value
        )

    /**
     * Separate from adProviderRepositoryRegistry. It is built on adRepositoryFactory and serves
     * both createFullscreenAd's adRepository and the Initializer.
     */
    private fun provideAdRepositoryRegistry(): AdRepositoryRegistry =
        AdRepositoryRegistry(
            coroutineDispatchers.value,
            adRepositoryCache.value,
            adRepositoryFactory.value
        )

    /**
     * Combines the provider registry with the manual factory; AdProviderFactory decides which one
     * a given createProvider call uses.
     */
    private fun provideAdProviderFactory(): AdProviderFactory {
        return AdProviderFactory(
            adProviderRepositoryRegistry.value,
            manualAdProviderFactory.value,
            coroutineDispatchers.value
        )
    }

    /**
     * A separate Room database from XMediatorDatabase, with its own file name and callback.
     * fallbackToDestructiveMigration again drops the data when the version changes without a
     * migration.
     */
    private fun provideSessionStatsDatabase(): SessionStatsDatabase =
        Room.databaseBuilder(
            getApplication().applicationContext,
            SessionStatsDatabase::class.java,
            "session_stats_database"
        ).addCallback(SessionStatsDatabase.callback)
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Its DAO comes from the session stats database, which this builds on first use.
     */
    private fun provideSessionStatsRoomRepository(): RoomSessionStatsRepository =
        RoomSessionStatsRepository(
            sessionStatsDatabase.value.sessionStatsDao(),
            clock.value
        )

    private fun provideSegmentationRepository(): DataStoreSegmentationRepository {
        return DataStoreSegmentationRepository(getApplication().xMediatorDataStore, Gson())
    }

    /**
     * The toggle is read once, at first build. Every holder that reads sessionStats, including the
     * batcher and the tracking service, shares whichever tracker this returns.
     */
    private fun provideSessionStats(): StatsTracker {
        return if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // SupervisorJob keeps one failing child from cancelling the tracker's other
            // coroutines. The same scope goes to both the tracker and BannerSizeUtil.
            val coroutineScope = CoroutineScope(
                SupervisorJob() + coroutineDispatchers.value.scopeContext.value
            )
            // Only this branch builds the session stats database, the Room repository and the
            // segmentation repository; the no-op branch builds none of them.
            SessionStatsTracker(
                initializationSession.value,
                sessionStatsRoomRepository.value,
                segmentationRepository.value,
                coroutineScope,
                AppVisibilityState(),
                BannerSizeUtil(coroutineScope, coroutineDispatchers.value),
                coroutineDispatchers.value
            )
        } else {
            NoOpStatsTracker()
        }
    }

    /**
     * Its scope has a SupervisorJob but no dispatcher, so coroutines launched in it without a
     * dispatcher of their own run on Dispatchers.Default.
     */
    private fun provideTrackingService(): TrackingService {
        return TrackingService(
            sessionStats.value,
            eventTracker.value,
            CoroutineScope(SupervisorJob())
        )
    }

    /**
     * Needs no Application, so statsRepository and SessionParamsRepository can get the session
     * even before getApplication() is usable.
     */
    private fun provideInitializationSession(): InitializationSession {
        return InitializationSession(
            InitializationIdFactory(PackageInfoProvider()),
            coroutineDispatchers.value
        )
    }

    /**
     * The toggle is read once, at first build.
     */
    private fun provideSettingsPreInit(): SettingsPreInitializer =
        if (XMediatorToggles.isSettingsPreInitEnabled) {
            SettingsPreInit()
        } else {
            NoOpSettingsPreInit()
        }

    private fun provideX3MInMemoryNetworkRepository(): X3MInMemoryNetworkRepository =
        X3MInMemoryNetworkRepository()

    private fun provideInMemoryNetworkRepository(): InMemoryNetworkRepository =
        InMemoryNetworkRepository()

    private fun provideHybridAbTestRepository(): HybridABTestRepository {
        return HybridABTestRepository(getApplication().xMediatorDataStore)
    }

    /**
     * Reads debuggingSuiteRepository, so building this also builds the debugging suite API and,
     * with it, the interceptors.
     */
    private fun provideOneShakeDetector(): OneShakeDetector = OneShakeDetector(
        getApplication(),
        debuggingSuiteRepository.value
    )

    private fun provideAdRepositoryUtils(): AdRepositoryUtils = AdRepositoryUtils(getApplication())

    /**
     * Building this reads debuggingSuiteApi, which builds retrofitWithInterceptors and registers
     * its interceptors. It also builds abTestService and mediationService.
     */
    private fun provideDebuggingSuiteRepository(): DebuggingSuiteRepositoryDefault = DebuggingSuiteRepositoryDefault(
        networkRepository.value,
        x3mNetworkRepository.value,
        abTestService.value,
        mediationService.value,
        debuggingSuiteApi.value,
        userProperties.value,
        coroutineDispatchers.value
    )

    private fun provideInMemoryEventViewerRepository(): InMemoryEventViewerRepository = InMemoryEventViewerRepository()

    /**
     * Shares its in-memory network repository with networkStatusService and
     * debuggingSuiteRepository.
     */
    private fun provideTestingToolsService(): TestingToolsService =
        TestingToolsService(x3mNetworkRepository.value, DefaultTestingToolsRepository())

    /**
     * Reading networkStatusService here builds the cached network status mapper as well.
     */
    private fun provideGetSelectedNetwork(): GetSelectedNetwork =
        GetSelectedNetwork(
            debuggingSuiteRepository.value,
            selectedNetworkRepository.value,
            networkStatusService.value
        )

    /**
     * This provider and the three after it each make their own CoroutineDispatchers rather than
     * sharing the holder.
     */
    private fun provideReflectionAdapterStatusMapper(): ReflectionAdapterStatusMapperService =
        ReflectionAdapterStatusMapperService(adapterVersionRegistry, CoroutineDispatchers())

    private fun provideNetworkStatusService(): NetworkStatusService =
        NetworkStatusService(
            x3mNetworkRepository.value,
            networkStatusMapper.value,
            CoroutineDispatchers()
        )

    private fun provideMediationService(): MediationService = MediationService(
        mediationRepository,
        adapterStatusMapper.value,
        CoroutineDispatchers()
    )

    private fun provideAbTestService(): ABTestService {
        return ABTestService(abTestRepository.value, CoroutineDispatchers())
    }

    /**
     * Uses the clock holder and the shared session. The same tracker goes to the Initializer, to
     * each request and payload factory, to ReportErrors and to TrackingService.
     */
    private fun provideEventTracker(): EventTracker {
        return EventTracker(
            clock.value,
            getApplication().xMediatorDataStore,
            initializationSession.value,
            coroutineDispatchers.value
        )
    }

    private fun provideConsentStatusProvider(): ConsentStatusProvider =
        ConsentStatusProvider(consentRepository.value)

    private fun provideLoggersFactory(): LoggersFactory = LoggersFactory()

    /**
     * One CoroutineDispatchers instance, separate from the coroutineDispatchers holder, is shared
     * by the reflection mapper and both listed providers. The providers are passed in list order,
     * and how that order is used is up to CacheNetworkStatusMapperService.
     */
    private fun provideCacheNetworkStatusMapper(): CacheNetworkStatusMapperService {
        val dispatchers = CoroutineDispatchers()
        return CacheNetworkStatusMapperService(
            ReflectionNetworkStatusMapperService(adapterVersionRegistry, dispatchers),
            listOf<NetworkStatusProvider>(
                MetaViaAdMobNetworkStatusProvider(dispatchers),
                HeliumAdaptersNetworkStatusProvider(dispatchers)
            ),
            dispatchers
        )
    }
}
