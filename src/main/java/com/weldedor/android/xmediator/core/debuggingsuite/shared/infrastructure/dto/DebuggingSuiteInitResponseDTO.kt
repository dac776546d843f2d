/*
 * Gson fills these classes using the SerializedName keys. The lists and optional fields are
 * nullable, and the repository's init maps null lists to empty ones and a null image URL to an
 * empty string.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Body of general-config/debugging-suite/init: the networks the suite shows (names, logos, vendor
 * ids) and the mediators with their adapters.
 */
class DebuggingSuiteInitResponseDTO(
    @SerializedName("networks") val networks: List<NetworkDTO>?,
    @SerializedName("mediations") val mediations: List<MediationDTO>?,
) {
    /**
     * A network without an id is known by its name.
     */
    class NetworkDTO(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("ac_vendor_id") val acVendorId: Int?,
        @SerializedName("tcf_vendor_id") val tcfVendorId: Int?,
    )

    /**
     * One mediator. Its own SDK and adapter class names describe its adapter, and networks lists
     * the adapters of the networks it mediates.
     */
    class MediationDTO(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("icon_url") val iconUrl: String?,
        @SerializedName("sdk_classname") val sdkClassname: String?,
        @SerializedName("adapter_classname") val adapterClassname: String?,
        @SerializedName("networks") val networks: List<AdapterDTO>?,
        @SerializedName("debugger") val debugger: DebuggerDTO?,
    )

    /**
     * The status mappers look these class names up at runtime to tell whether the SDK or the
     * adapter is present.
     */
    class AdapterDTO(
        @SerializedName("id") val id: String,
        @SerializedName("sdk_classname") val sdkClassname: String?,
        @SerializedName("adapter_classname") val adapterClassname: String?,
    )

    /**
     * Both fields are declared non-null. The repository copies them unchanged into a
     * MediatorDebugger.
     */
    class DebuggerDTO(
        @SerializedName("classname") val classname: String,
        @SerializedName("method") val method: String,
    )
}
