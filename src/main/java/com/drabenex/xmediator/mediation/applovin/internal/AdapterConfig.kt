package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams

/**
 * Keeps MAX from using the mediation adapters the server disabled (adapter_max_<name>_disabled,
 * honoured once adapter_max_adapters_can_be_disabled or ..._can_not_be_initialized is present):
 * each adapter class, com.applovin.mediation.adapters.<Name>MediationAdapter, gets an
 * InterceptingClassLoader that refuses to load it. Names that match no adapter on the class path
 * are logged and skipped.
 */
internal object AdapterConfig {

    fun applyConfig(context: Context, params: AppLovinInitParams) {
        if (!params.adaptersCanBeDisabled && !params.adaptersCanBeNotInitialized) return
        params.adaptersDisabled?.forEach { name ->
            val className = "com.applovin.mediation.adapters.${name.replaceFirstChar { it.uppercase() }}MediationAdapter"
            try {
                val adapterClass = Class.forName(className)
                val classLoaderField = Class::class.java.getDeclaredField("classLoader")
                classLoaderField.isAccessible = true
                if (classLoaderField.get(adapterClass) !is InterceptingClassLoader) {
                    classLoaderField.set(adapterClass, InterceptingClassLoader(ClassLoader.getSystemClassLoader(), className))
                }
                XMediatorLogger.debug(LogCategories.maxDebugCategory) { "MAX adapter disabled: $className" }
            } catch (e: Exception) {
                XMediatorLogger.debug(LogCategories.maxDebugCategory) { "MAX adapter not disabled: $className ${e.message}" }
            }
        }
    }
}
