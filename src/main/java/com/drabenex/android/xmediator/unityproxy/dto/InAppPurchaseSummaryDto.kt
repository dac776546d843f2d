/*
 * Mirrors InAppPurchaseSummary as a DTO with nullable fields and converts both ways by plain
 * copies, so nulls pass through unchanged.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary

class InAppPurchaseSummaryDto(
    val totalAmountSpent: Double?,
    val currencyCode: String?,
    val numberOfPurchases: Int?
) {
    /**
     * Positional arguments; their order must match the entity's constructor.
     */
    internal fun toInAppPurchaseSummary() = InAppPurchaseSummary(
        totalAmountSpent,
        currencyCode,
        numberOfPurchases
    )

    companion object {
        fun from(purchaseSummary: InAppPurchaseSummary) =
            InAppPurchaseSummaryDto(
                totalAmountSpent = purchaseSummary.totalAmountSpent,
                currencyCode = purchaseSummary.currencyCode,
                numberOfPurchases = purchaseSummary.numberOfPurchases,
            )
    }
}
