package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * Whether an adapter and its network SDK are in the app, with their versions when known.
 */
sealed class AdapterStatus(open val id: String) {
    data class Installed(override val id: String, val sdkVersion: String?, val adapterVersion: String?) : AdapterStatus(id)

    /**
     * The network SDK is present but the XMediator adapter for it is not.
     */
    data class MissingAdapter(override val id: String, val sdkVersion: String?) : AdapterStatus(id)

    data class NotInstalled(override val id: String) : AdapterStatus(id)

    fun toSdkVersion(): String? = when (this) {
        is Installed -> sdkVersion
        is MissingAdapter -> sdkVersion
        is NotInstalled -> null
    }

    fun toAdapterVersion(): String? = (this as? Installed)?.adapterVersion

    fun toMissingAdapter(): Boolean = this is MissingAdapter
}
