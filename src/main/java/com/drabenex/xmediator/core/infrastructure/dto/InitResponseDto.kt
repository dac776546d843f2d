package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class InitResponseDto {

    @SerializedName("session_id")
    private lateinit var sessionId: String

    @SerializedName("partners")
    private lateinit var partners: List<PartnerDto>

    /**
     * A timeout missing from the JSON keeps this 0 initializer and is passed to the domain object
     * as 0; isTestDevice likewise stays false when absent.
     */
    @SerializedName("init_timeout")
    private var initTimeout: Long = 0

    @SerializedName("auction_timeout")
    private var auctionTimeout: Long = 0

    @SerializedName("stats")
    private lateinit var stats: StatsDTO

    @SerializedName("retry_load")
    private var retryLoad: RetryLoadConfigurationDTO? = null

    @SerializedName("toggles")
    private lateinit var toggles: Set<String>

    @SerializedName("economic_area")
    private var economicArea: String? = null

    @SerializedName("remote_config")
    private lateinit var remoteConfig: Map<String, Any>

    @SerializedName("is_test_device")
    private var isTestDevice: Boolean = false

    @SerializedName("sleep_duration")
    private var sleepDuration: Long? = null

    @SerializedName("max_session_background_time")
    private var maxSessionBackgroundTime: Long? = null

    @SerializedName("ab_tests")
    private var abTests: List<AbTestDto>? = null

    @SerializedName("ar")
    private var adRepositoryConfig: AdRepositoryConfigDTO? = null

    @SerializedName("mappings")
    private var mappings: Map<String, NetworksConfigDTO>? = null

    @SerializedName("sbic")
    private var instanceCachingConfig: InstanceCachingConfigDto? = null

    @SerializedName("events_config")
    private var eventsConfig: EventsConfigDto? = null

    @SerializedName("loggers")
    private var loggersConfiguration: LoggersConfigDTO? = null

    @SerializedName("ssc")
    private var segmentationSessionConfiguration: SegmentationStatsDTO? = null

    @SerializedName("scope")
    private var scope: String? = null

    /**
     * Returns the stored set itself, not a copy, and throws if the payload had no toggles.
     */
    fun getToggles(): Set<String> = toggles

    /**
     * Absent optional DTOs become null, with two exceptions: mappings becomes an empty map, and
     * loggers falls back to LoggersConfiguration.disabled. partners and abTests are rebuilt into
     * new ArrayLists of domain objects. remoteConfig and toggles are handed over as the same
     * instances.
     */
    fun toDomain() = InitResponse(
        sessionId = sessionId,
        partners = ArrayList(partners.map { it.toDomain() }),
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toDomain(),
        retryLoadConfiguration = retryLoad?.toDomain(),
        economicArea = economicArea?.let { EconomicArea(it) },
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        pacingSleepDuration = sleepDuration ?: 10000L,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.mapTo(ArrayList()) { it.toDomain() },
        adRepositoryConfig = adRepositoryConfig?.toAdRepositoryConfig(),
        mappings = mappings?.mapValues { it.value.toDomain() }.orEmpty(),
        instanceCachingConfig = instanceCachingConfig?.toDomain(),
        eventsConfig = eventsConfig?.toDomain(),
        loggersConfiguration = loggersConfiguration?.toDomain() ?: LoggersConfiguration.disabled,
        segmentationSessionConfiguration = segmentationSessionConfiguration?.toDomain(),
        scope = scope,
        toggles = toggles
    )

    /**
     * Folds each field in with the usual 31 multiplier, so field order changes the result. A null
     * optional adds 0, and Int overflow simply wraps. For example, two DTOs differing only in
     * scope, "a" against null, differ only by that last term.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = result * 31 + partners.hashCode()
        result = result * 31 + initTimeout.hashCode()
        result = result * 31 + auctionTimeout.hashCode()
        result = result * 31 + stats.hashCode()
        result = result * 31 + (retryLoad?.hashCode() ?: 0)
        result = result * 31 + toggles.hashCode()
        result = result * 31 + (economicArea?.hashCode() ?: 0)
        result = result * 31 + remoteConfig.hashCode()
        result = result * 31 + isTestDevice.hashCode()
        result = result * 31 + (sleepDuration?.hashCode() ?: 0)
        result = result * 31 + (maxSessionBackgroundTime?.hashCode() ?: 0)
        result = result * 31 + (abTests?.hashCode() ?: 0)
        result = result * 31 + (adRepositoryConfig?.hashCode() ?: 0)
        result = result * 31 + (mappings?.hashCode() ?: 0)
        result = result * 31 + (instanceCachingConfig?.hashCode() ?: 0)
        result = result * 31 + (eventsConfig?.hashCode() ?: 0)
        result = result * 31 + (loggersConfiguration?.hashCode() ?: 0)
        result = result * 31 + (segmentationSessionConfiguration?.hashCode() ?: 0)
        result = result * 31 + (scope?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns true at once for the same instance; otherwise every field must match, with nulls
     * equal only to nulls. The && chain stops at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is InitResponseDto &&
            sessionId == other.sessionId &&
            partners == other.partners &&
            initTimeout == other.initTimeout &&
            auctionTimeout == other.auctionTimeout &&
            stats == other.stats &&
            retryLoad == other.retryLoad &&
            toggles == other.toggles &&
            economicArea == other.economicArea &&
            remoteConfig == other.remoteConfig &&
            isTestDevice == other.isTestDevice &&
            sleepDuration == other.sleepDuration &&
            maxSessionBackgroundTime == other.maxSessionBackgroundTime &&
            abTests == other.abTests &&
            adRepositoryConfig == other.adRepositoryConfig &&
            mappings == other.mappings &&
            instanceCachingConfig == other.instanceCachingConfig &&
            eventsConfig == other.eventsConfig &&
            loggersConfiguration == other.loggersConfiguration &&
            segmentationSessionConfiguration == other.segmentationSessionConfiguration &&
            scope == other.scope
    }

    /**
     * Prints every field, including the whole remoteConfig map and partner list, so the result can
     * be long. In this output retryLoad is labelled retryLoadConfigurationDTO.
     */
    override fun toString(): String {
        return "InitResponseDTO(" +
            "sessionId=$sessionId, " +
            "partners=$partners, " +
            "initTimeout=$initTimeout, " +
            "auctionTimeout=$auctionTimeout, " +
            "stats=$stats, " +
            "retryLoadConfigurationDTO=$retryLoad, " +
            "toggles=$toggles, " +
            "economicArea=$economicArea, " +
            "remoteConfig=$remoteConfig, " +
            "isTestDevice=$isTestDevice, " +
            "sleepDuration=$sleepDuration, " +
            "maxSessionBackgroundTime=$maxSessionBackgroundTime, " +
            "abTests=$abTests, " +
            "adRepositoryConfig=$adRepositoryConfig, " +
            "mappings=$mappings, " +
            "instanceCachingConfig=$instanceCachingConfig, " +
            "eventsConfig=$eventsConfig, " +
            "loggersConfiguration=$loggersConfiguration, " +
            "segmentationSessionConfiguration=$segmentationSessionConfiguration, " +
            "scope=$scope)"
    }
}
