/*
 * Keeps the server's toggle names in one volatile set that update replaces whole. Every toggle
 * query is answered by membership in whatever set is current at the moment of the call, so toggles
 * can flip between two reads.
 */
package com.drabenex.xmediator.core.utils

/**
 * Feature toggles sent by the server (init and settings responses carry them as a list of names).
 * A toggle is on when its name is in the last list received; before any response all are off.
 * Per-network toggles append the lower-cased network name to their prefix.
 */
object XMediatorToggles {

    /**
     * Volatile so that a set swapped in by update on one thread is seen by readers on any other
     * thread.
     */
    @Volatile
    var all: Set<String> = emptySet()
        /**
         * Only update can replace the set, so readers never see a set altered piece by piece.
         */
        private set

    fun update(toggles: Set<String>) {
        // toSet makes a copy, so later changes to the caller's set do not reach the toggles.
        all = toggles.toSet()
    }

    /**
     * The property getter already takes the JVM name getAll, so this function needs another one to
     * avoid a clash.
     */
    @JvmName("allToggles")
    fun getAll(): Set<String> = all

    /**
     * An exact, case-sensitive match on the name.
     */
    private fun on(name: String) = name in all

    /**
     * A null network name is always off. For example, prefix "autorefresh_network_sdk_" and
     * network "Example" look up "autorefresh_network_sdk_example".
     */
    private fun onFor(prefix: String, networkName: String?) =
        networkName != null && on(prefix + networkName.lowercase())

    val adProviderRefactor get() = on("ad_provider_refactor")
    val adRepoSkipOnIST get() = on("ad_repo_skip_on_ist")
    val adRepositoryBannerEmptyCache get() = on("ad_repository_banner_empty_cache")
    val adRepositoryBannerEnabled get() = on("ad_repository_banner")
    val adRepositoryEnabled get() = on("ad_repository")
    val adapterVersionsEnabled get() = on("adapter_versions")
    val bannerAppBidderSizeEnabled get() = on("banner_app_bidder_size")
    /**
     * Names ending in disabled are still true when present, so this being true turns the behaviour
     * off.
     */
    val bannerExponentialBackoffDisabled get() = on("banner_exponential_backoff_disabled")
    val bannerRequestCancellingFixEnabled get() = on("banner_request_cancelling_fix")
    val carrierInfoEnabled get() = on("carrier_info")
    val contextDisableDefaultProvider get() = on("context_disable_default_provider")
    val devicePropertiesEnabled get() = on("device_properties")
    val fullscreenRelaxedStateMachineEnabled get() = on("fullscreen_relaxed_state_machine")
    val hostSwitchingEnabled get() = on("host_switching")
    val isAllowBannerReloadingEnabled get() = on("allow_banner_reloading")
    val isBannerManualLoadForceAutorefreshEnabled get() = on("banner_manual_load_force_autorefresh")
    val isCircuitBreakerEnabled get() = on("circuit_breaker")
    val isFastFirstImpressionEnabled get() = on("fast_first_impression")
    val isInstanceCachingAlreadyLoadedEnabled get() = on("instance_caching_already_loaded")
    val isInstanceCachingEnabled get() = on("instance_caching")
    val isInstanceCachingX3MOnlyEnabled get() = on("instance_caching_x3m_only")
    val isLatencyFixDisabled get() = on("latency_fix_disabled")
    val isNetworkAutorefreshConfigurationEnabled get() = on("network_autorefresh_configuration")
    val isSegmentationSessionStatsEnabled get() = on("segmentation_session_stats")
    val isSettingsPreInitEnabled get() = on("settings_pre_init")
    val isStatsFirstEcpmsEnabled get() = on("stats_first_ecpms")
    val liveTestingEnabled get() = on("live_testing")
    val sendCacheReport get() = on("send_cache_report")
    val sendUserCustomPropertiesToAdapters get() = on("send_user_custom_properties_to_adapters")
    val statsLocalEnabled get() = on("stats_local")
    val useTopActivities get() = on("use_top_activities")
    val useTopActivity get() = on("use_top_activity")

    /**
     * The property's JVM getter is already isInstanceCachingEnabled, so this same-named function
     * is renamed for the JVM.
     */
    @JvmName("instanceCachingEnabled")
    fun isInstanceCachingEnabled() = isInstanceCachingEnabled

    /**
     * Renamed for the JVM for the same reason as isInstanceCachingEnabled above.
     */
    @JvmName("fastFirstImpressionEnabled")
    fun isFastFirstImpressionEnabled() = isFastFirstImpressionEnabled

    fun autorefreshNetworkSdkEnabled(networkName: String?) = onFor("autorefresh_network_sdk_", networkName)

    fun trackNetworkSdkBannerImpressionEnabled(networkName: String?) =
        onFor("track_network_sdk_banner_impression_", networkName)
}
