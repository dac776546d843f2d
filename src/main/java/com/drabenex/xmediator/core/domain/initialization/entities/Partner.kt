/*
 * Describes one partner entry: its ids, class name, untyped params, optional bid settings kept in
 * insertion order by LinkedHashMap, timeout, early-init flag and mode.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val bidConfig: LinkedHashMap<String, Any>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: PartnerMode,
)
