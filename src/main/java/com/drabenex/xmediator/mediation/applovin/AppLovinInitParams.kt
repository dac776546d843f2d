/*
 * Turns a loosely typed configuration map into an AppLovinInitParams value, or into
 * AdapterLoadError.InvalidConfiguration when the SDK key is missing or blank. The SDK key, user
 * id, test and verbose settings are read as string values. Most other switches are presence flags:
 * a key turns its switch on just by existing, whatever its value. The list of disabled adapters is
 * built from key names only, and only when one of two gate keys is present.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.internal.LogCategories

data class AppLovinInitParams(
    val sdkKey: String,
    val userId: String?,
    val isTest: Boolean,
    val isVerbose: Boolean,
    val mediationName: String,
    val versionName: String?,
    val initializationAdUnits: Set<String>?,
    val categoryLogging: Category,
    val enableBlackScreenFixes: Boolean,
    val enableByPassInitValidation: Boolean,
    val adaptersCanBeDisabled: Boolean,
    val adaptersCanBeNotInitialized: Boolean,
    val adaptersDisabled: Set<String>?,
    val userSdkInitializedFlagDisabled: Boolean
) {
    object InitParamsParser {

        private const val SDK_KEY = "sdk_key"
        private const val USER_ID = "adapter_user_id"
        private const val IS_TEST = "test"
        private const val IS_VERBOSE = "verbose"
        private const val ENABLE_BLACK_SCREEN_FIXES = "adapter_applovin_fix_black_screen"
        private const val ENABLE_BYPASS_INIT_VALIDATION = "adapter_applovin_bypass_init_validation"
        private const val INIT_AD_UNITS = "init_ad_units"
        private const val ADAPTERS_CAN_BE_DISABLED = "adapter_max_adapters_can_be_disabled"
        private const val ADAPTERS_CAN_BE_NOT_INITIALIZED = "adapter_max_adapters_can_not_be_initialized"

        /**
         * Either of the next two keys being present turns userSdkInitializedFlagDisabled on.
         */
        private const val USER_SDK_INITIALIZED_FLAG_DISABLED = "use_sdk_initialized_flag_disabled"
        private const val USER_SDK_INITIALIZED_FLAG_DISABLED_MAX = "adapter_max_use_sdk_initialized_flag_disabled"

        fun parse(
            configuration: Map<String, Any>?,
            mediationName: String,
            versionName: String?,
            categoryLogging: Category
        ): Either<AdapterLoadError, AppLovinInitParams> {
            // These casts to String? are unchecked: a present value of another type throws
            // ClassCastException instead of giving null.
            val sdkKey = configuration?.get(SDK_KEY) as String?
            val userId = configuration?.get(USER_ID) as String?
            val isTest = (configuration?.get(IS_TEST) as String?)?.toBoolean() ?: false
            val isVerbose = (configuration?.get(IS_VERBOSE) as String?)?.toBoolean() ?: false

            // Presence flag: a value such as "false" still turns the fix on.
            val enableBlackScreenFixes = configuration?.containsKey(ENABLE_BLACK_SCREEN_FIXES) ?: false
            // Bypass is honoured only when the caller passes LogCategories.applovinCategory; for
            // any other category it stays false even when the key is set.
            val enableByPassInitValidation = if (categoryLogging == LogCategories.applovinCategory) {
                configuration?.containsKey(ENABLE_BYPASS_INIT_VALIDATION) ?: false
            } else false

            // Example: " a, b ,c" becomes {"a", "b", "c"}, an empty string gives {""}, and a
            // missing key gives null rather than an empty set.
            val initializationAdUnits = (configuration?.get(INIT_AD_UNITS) as String?)
                ?.split(",")
                ?.map { it.trim() }
                ?.toSet()

            val adaptersCanBeDisabled = configuration?.containsKey(ADAPTERS_CAN_BE_DISABLED) ?: false
            val adaptersCanBeNotInitialized = configuration?.containsKey(ADAPTERS_CAN_BE_NOT_INITIALIZED) ?: false

            val userSdkInitializedFlagDisabled = configuration?.containsKey(USER_SDK_INITIALIZED_FLAG_DISABLED) ?: false ||
                configuration?.containsKey(USER_SDK_INITIALIZED_FLAG_DISABLED_MAX) ?: false

            // Every key with the prefix is reduced to a name, including the gate keys themselves:
            // "adapter_max_foo_disabled" gives "foo", and "adapter_max_adapters_can_be_disabled"
            // gives "adapters_can_be".
            val adaptersDisabled = if (adaptersCanBeDisabled || adaptersCanBeNotInitialized) {
                configuration?.keys
                    ?.filter { it.startsWith("adapter_max_") }
                    ?.map { it.removePrefix("adapter_max_").removeSuffix("_disabled") }
                    ?.toSet()
            } else null

            // The key check comes last, so all other values are read even when the result is an
            // error; only a null, empty or whitespace-only key fails.
            return if (sdkKey.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                AppLovinInitParams(
                    sdkKey = sdkKey,
                    userId = userId,
                    isTest = isTest,
                    isVerbose = isVerbose,
                    mediationName = mediationName,
                    versionName = versionName,
                    initializationAdUnits = initializationAdUnits,
                    categoryLogging = categoryLogging,
                    enableBlackScreenFixes = enableBlackScreenFixes,
                    enableByPassInitValidation = enableByPassInitValidation,
                    adaptersCanBeDisabled = adaptersCanBeDisabled,
                    adaptersCanBeNotInitialized = adaptersCanBeNotInitialized,
                    adaptersDisabled = adaptersDisabled,
                    userSdkInitializedFlagDisabled = userSdkInitializedFlagDisabled
                ).success()
            }
        }
    }
}
