/*
 * Merges CMP consent flags and adapter toggles into string-keyed parameter maps, either in place
 * on a mutable map or into a new copy. Consent values that are null are skipped, so any existing
 * entries under those keys stay as they were. Adapter toggles come from XMediatorToggles.all,
 * keeping only names that start with adapter_, each stored as true.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.utils.XMediatorToggles

fun Map<String, Any>.withConsent(consent: CmpConsent): Map<String, Any> {
    val copy = toMutableMap()
    val configuration = ConsentConfiguration(
            hasUserConsent = consent.consent.hasUserConsent,
            doNotSell = consent.consent.doNotSell,
            economicArea = consent.economicArea,
            isChildDirected = consent.consent.isChildDirected,
    )
    // Entries built here overwrite matching keys in the copy, while the receiver map is left
    // unchanged because toMutableMap made a separate map.
    buildMap {
        configuration.hasUserConsent?.let { put("com_drabenex_xmediator_has_user_consent", it) }
        configuration.doNotSell?.let { put("com_drabenex_xmediator_do_not_sell", it) }
        configuration.isChildDirected?.let { put("com_weldedor_xmediator_is_child_directed", it) }
        // The economic area is stored as its value property rather than the object itself.
        configuration.economicArea?.let { put("com_drabenex_xmediator_economic_area", it.value) }
    }.let { copy.putAll(it) }
    return copy
}

fun MutableMap<String, Any>.putConsent(consent: CmpConsent) {
    consent.consent.hasUserConsent?.let { put("com_drabenex_xmediator_has_user_consent", it) }
    consent.consent.doNotSell?.let { put("com_drabenex_xmediator_do_not_sell", it) }
    consent.consent.isChildDirected?.let { put("com_weldedor_xmediator_is_child_directed", it) }
    consent.economicArea?.let { put("com_drabenex_xmediator_economic_area", it.value) }
}

/**
 * Each toggle name becomes its own key, so a toggle named adapter_x yields the entry adapter_x to
 * true.
 */
fun MutableMap<String, Any>.putAdapterToggles() {
    XMediatorToggles.all
            .filter { it.startsWith("adapter_") }
            .forEach { put(it, true) }
}

fun Map<String, Any>.withAdapterToggles(): Map<String, Any> {
    val map = toMutableMap()
    map.putAdapterToggles()
    return map
}
