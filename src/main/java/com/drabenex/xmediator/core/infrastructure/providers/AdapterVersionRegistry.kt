package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.PackageManager

/**
 * The versions of the installed adapters, keyed by adapter id. Each adapter library declares its
 * version as application meta-data named PREFIX + id (merged into the app's manifest); load()
 * reads them. Before load() the registry is empty.
 */
class AdapterVersionRegistry {

    @Volatile
    private var versions = LinkedHashMap<String, Any>()

    fun load(context: Context) {
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return
        val loaded = LinkedHashMap<String, Any>()
        metaData.keySet().sorted().filter { it.startsWith(PREFIX) }.forEach { key ->
            metaData.get(key)?.let { loaded[key.removePrefix(PREFIX)] = it.toString() }
        }
        versions = loaded
    }

    /**
     * A copy, so callers never see a later load() change it.
     */
    fun getAdapterVersions(): LinkedHashMap<String, Any> = LinkedHashMap(versions)

    private companion object {
        const val PREFIX = "com.drabenex.xmediator.adapter_version."
    }
}
