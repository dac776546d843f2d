package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * Initialization status of the SDK and its networks.
 *
 * Kotlin form of InitializationStatus.java (D1): the same six singletons, usable as values.
 */
sealed interface InitializationStatus {
    object SdkSucceeded : InitializationStatus {
        override fun toString() = "SdkSucceeded"
    }

    object SdkFailed : InitializationStatus {
        override fun toString() = "SdkFailed"
    }

    object Succeeded : InitializationStatus {
        override fun toString() = "Succeeded"
    }

    object Initializing : InitializationStatus {
        override fun toString() = "Initializing"
    }

    object Failed : InitializationStatus {
        override fun toString() = "Failed"
    }

    object SdkNotInitialized : InitializationStatus {
        override fun toString() = "SdkNotInitialized"
    }
}
