/*
 * Holds the privacy consent flags read from a mediation parameter map; only isChildDirected is
 * readable outside the class.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

data class Consent(
    private val hasUserConsent: Boolean?,
    private val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    private val economicArea: String?) {
    companion object {
        /**
         * Each value is read with a safe cast, so a missing key or a value of another type becomes
         * null instead of throwing; the economic area accepts any type and keeps its toString
         * text.
         */
        fun createFrom(params: Map<String, Any?>): Consent =
            Consent(
                hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            )
    }
}
