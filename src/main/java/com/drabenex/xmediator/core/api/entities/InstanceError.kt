/*
 * A closed set of per-instance failure reasons; each one's message is a fixed name, which toString
 * returns, so data fields never show in that text.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Why one waterfall instance (or network) did not load, as told to the app.
 */
sealed class InstanceError(val message: String) {
    /**
     * This is the only case with adapter details, and each of its fields may be null.
     */
    data class LoadFailed(val adapterCode: Int?, val errorName: String?, val reason: String?) :
        InstanceError("LoadFailed")
    data class InvalidConfiguration(val key: String) : InstanceError("InvalidConfiguration")
    data class Skipped(val reason: String) : InstanceError("Skipped")
    /**
     * Each object case has a single instance, so checks with == or is match it.
     */
    object Timeout : InstanceError("Timeout")
    object InitTimeout : InstanceError("InitTimeout")
    object InitializationFailed : InstanceError("InitializationFailed")
    object InvalidClassname : InstanceError("InvalidClassname")
    object ReinitializationUnsupported : InstanceError("ReinitializationUnsupported")
    object UnsupportedType : InstanceError("UnsupportedType")
    object Unexpected : InstanceError("Unexpected")

    override fun toString() = message
}
