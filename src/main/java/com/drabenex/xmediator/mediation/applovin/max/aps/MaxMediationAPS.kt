package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.LogCategories
import java.util.concurrent.ConcurrentHashMap

/**
 * Cola interna de respuestas APS keyed por slotId (thread-safe).
 * Se cargan con [setAdError] / [setAdResponse] y se consumen con [popResponseFor].
 */
object MaxMediationAPS {

    /**
     * Mapa thread-safe de respuestas APS pendientes, keyed por slotId.
     */
    private val responsesBySlotId = ConcurrentHashMap<String, Pair<String, Any>>()

    /**
     * Encola una respuesta APS keyed por slotId indicando un ERROR.
     */
    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        // A second call for the same slotId before it is popped overwrites the pending entry, so
        // only the latest error or response per slot is kept.
        XMediatorLogger.info(LogCategories.applovinCategory) { "APS setAdError for slotId $slotId" }
        responsesBySlotId[slotId] = "amazon_ad_error" to error
    }

    /**
     * Encola una respuesta APS keyed por slotId indicando un ÉXITO.
     */
    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        XMediatorLogger.info(LogCategories.applovinCategory) { "APS setAdResponse for slotId $slotId" }
        // Shares the map with setAdError, so a success replaces a pending error for the slot and
        // vice versa.
        responsesBySlotId[slotId] = "amazon_ad_response" to response
    }

    /**
     * Devuelve la respuesta encolada para el slotId y la quita del mapa.
     */
    internal fun popResponseFor(slotId: String): Pair<String, Any>? =
        responsesBySlotId.remove(slotId)
}
