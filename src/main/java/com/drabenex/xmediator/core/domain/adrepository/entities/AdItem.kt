package com.drabenex.xmediator.core.domain.adrepository.entities

/**
 * A placement of an ad repository config. Eager (preload) placements are kept loaded from the
 * start; lazy ones once requested. Two items are equal when their names are, whatever the flags.
 */
class AdItem(
    val name: String,
    val isPreload: Boolean,
    val isLazy: Boolean,
) {
    override fun equals(other: Any?): Boolean = other is AdItem && other.name == name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = "AdItem(name=$name, isPreload=$isPreload, isLazy=$isLazy)"
}
