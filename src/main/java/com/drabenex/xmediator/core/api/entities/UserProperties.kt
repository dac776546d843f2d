/*
 * User data for requests; every field is optional, and customProperties defaults to an empty
 * CustomProperties.
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

data class UserProperties(
    val userId: String? = null,
    val installDate: Date? = null,
    val purchaseSummary: InAppPurchaseSummary? = null,
    val customProperties: CustomProperties = CustomProperties(),
)
