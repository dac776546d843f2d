package com.drabenex.xmediator.core.api.entities

/**
 * Free-form key/value properties of the user or of a load, sent with requests and (by toggle) to
 * the adapters. A later value for a key replaces the earlier one.
 */
class CustomProperties(properties: Map<String, Any> = emptyMap()) {

    val all: Map<String, Any> = LinkedHashMap(properties)

    override fun equals(other: Any?) = other is CustomProperties && other.all == all

    override fun hashCode() = all.hashCode()

    override fun toString() = "CustomProperties($all)"

    class Builder {
        private val properties = LinkedHashMap<String, Any>()

        fun addInt(key: String, value: Int) = apply { properties[key] = value }
        fun addFloat(key: String, value: Float) = apply { properties[key] = value }
        fun addDouble(key: String, value: Double) = apply { properties[key] = value }
        fun addString(key: String, value: String) = apply { properties[key] = value }
        fun addBoolean(key: String, value: Boolean) = apply { properties[key] = value }
        fun addStringSet(key: String, value: Set<String>) = apply { properties[key] = value }

        fun build() = CustomProperties(properties)
    }
}

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties =
    CustomProperties.Builder().apply(block).build()
