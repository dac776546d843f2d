/*
 * Splits a core CustomProperties into six maps, one per value type, and rebuilds it from them. The
 * from method sorts each entry by its runtime type, and toCustomProperties adds the entries back
 * through the builder. The put helpers are static so the maps can also be filled from Java.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties

class CustomPropertiesDto(
    val intProperties: Map<String, Int>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>,
) {

    /**
     * Adds ints, then floats, doubles, strings, booleans and string sets, in that order.
     */
    fun toCustomProperties() = buildCustomProperties {
        intProperties.forEach {
            addInt(it.key, it.value)
        }
        floatProperties.forEach {
            addFloat(it.key, it.value)
        }
        doubleProperties.forEach {
            addDouble(it.key, it.value)
        }
        stringProperties.forEach {
            addString(it.key, it.value)
        }
        boolProperties.forEach {
            addBoolean(it.key, it.value)
        }
        stringSetProperties.forEach {
            // The array becomes a set, so duplicates collapse: ["a", "a", "b"] is stored as {"a",
            // "b"}.
            addStringSet(it.key, it.value.toSet())
        }
    }

    companion object {

        fun from(customProperties: CustomProperties): CustomPropertiesDto {
            val intProperties = mutableMapOf<String, Int>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()

            // Entries whose value matches none of the branches, such as a Long 5L, are skipped and
            // do not appear in any map.
            customProperties.all.forEach {
                when (val value = it.value) {
                    is Int -> putInt(intProperties, it.key, value)
                    is Float -> putFloat(floatProperties, it.key, value)
                    is Double -> putDouble(doubleProperties, it.key, value)
                    is String -> putString(stringProperties, it.key, value)
                    is Boolean -> putBoolean(boolProperties, it.key, value)
                    is Set<*> -> putStringSet(stringSetProperties, it.key, (value as Set<String>).toTypedArray())
                }
            }

            // The mutable maps are handed over directly, not copied.
            return CustomPropertiesDto(
                intProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }

        /**
         * Plain assignment: a repeated key overwrites the earlier value.
         */
        @JvmStatic
        fun putInt(map: MutableMap<String, Int>, key: String, value: Int) {
            map[key] = value
        }

        @JvmStatic
        fun putFloat(map: MutableMap<String, Float>, key: String, value: Float) {
            map[key] = value
        }

        @JvmStatic
        fun putDouble(map: MutableMap<String, Double>, key: String, value: Double) {
            map[key] = value
        }

        @JvmStatic
        fun putString(map: MutableMap<String, String>, key: String, value: String) {
            map[key] = value
        }

        @JvmStatic
        fun putBoolean(map: MutableMap<String, Boolean>, key: String, value: Boolean) {
            map[key] = value
        }

        @JvmStatic
        fun putStringSet(
            map: MutableMap<String, Array<String>>,
            key: String,
            value: Array<String>
        ) {
            map[key] = value
        }
    }
}
