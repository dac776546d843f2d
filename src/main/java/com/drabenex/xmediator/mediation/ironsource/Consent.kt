/*
 * Turns a loosely typed parameter map into a Consent value; each field is read with a safe cast or
 * toString, so an absent or mistyped entry becomes null rather than throwing.
 */
package com.drabenex.xmediator.mediation.ironsource

data class Consent(
    val doNotSell: Boolean?, val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // Filled once per process; it stays null, and is retried on later calls, while
            // ac_vendor_id is missing or not a numeric String.
            if (acVendorId == null) {
                acVendorId = getVendorId(params)
            }


            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            )
        }

        private fun getVendorId(map: Map<String, Any?>): Int? {
            return (map["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
