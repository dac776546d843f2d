package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adrepository.entities.CacheReportConfig
import com.google.gson.annotations.SerializedName

internal class CacheReportConfigDTO {

    @SerializedName("ph")
    private lateinit var phases: List<String>

    @SerializedName("ms")
    private var maxSize: Int? = null

    @SerializedName("mps")
    private var maxPartnerSize: Int? = null

    @SerializedName("pa")
    private var partnerFilter: List<String>? = null

    /**
     * Passes the fields on in declaration order, so any null limit or filter reaches the domain
     * object unchanged.
     */
    fun toDomain() = CacheReportConfig(
        phases,
        maxSize,
        maxPartnerSize,
        partnerFilter,
    )

    override fun toString(): String {
        return "CacheReportConfigDTO(" +
            "phases=$phases, " +
            "maxSize=$maxSize, " +
            "maxPartnerSize=$maxPartnerSize, " +
            "partnerFilter=$partnerFilter" +
            ')'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheReportConfigDTO) return false

        if (phases != other.phases) return false
        if (maxSize != other.maxSize) return false
        if (maxPartnerSize != other.maxPartnerSize) return false
        if (partnerFilter != other.partnerFilter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = phases.hashCode()
        result = 31 * result + (maxSize?.hashCode() ?: 0)
        result = 31 * result + (maxPartnerSize?.hashCode() ?: 0)
        result = 31 * result + (partnerFilter?.hashCode() ?: 0)
        return result
    }
}
