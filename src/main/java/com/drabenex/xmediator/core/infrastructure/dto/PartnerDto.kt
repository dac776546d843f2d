package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.google.gson.annotations.SerializedName

/**
 * A network of the app as the init response lists it; classname names the mediation network class
 * to load. Gson leaves a missing init_timeout at 0, early_init at false and mode at 0.
 */
internal class PartnerDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("classname") private val classname: String,
    @SerializedName("params") private val params: Map<String, Any>?,
    @SerializedName("bid_config") private val bidConfig: LinkedHashMap<String, Any>?,
    @SerializedName("init_timeout") private val initTimeout: Long,
    @SerializedName("early_init") private val earlyInit: Boolean,
    @SerializedName("mode") private val mode: Int,
) {
    /**
     * mode is the PartnerMode ordinal; an unknown value counts as a plain waterfall partner.
     */
    fun toDomain() = Partner(
        id = id,
        name = name,
        classname = classname,
        params = params.orEmpty(),
        bidConfig = bidConfig,
        initTimeout = initTimeout,
        earlyInit = earlyInit,
        mode = PartnerMode.entries.getOrElse(mode) { PartnerMode.WATERFALL },
    )
}
