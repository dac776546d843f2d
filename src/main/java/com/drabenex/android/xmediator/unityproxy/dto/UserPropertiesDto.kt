/*
 * Converts user properties between a DTO with nullable fields and the core UserProperties entity,
 * in both directions. The install date is held as epoch milliseconds on the DTO side and as a Date
 * on the core side.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.UserProperties
import java.util.Date

class UserPropertiesDto(
    val userId: String?,
    val installDate: Long?,
    val inAppPurchaseSummary: InAppPurchaseSummaryDto?,
    val customProperties: CustomPropertiesDto?
) {

    internal fun toUserProperties(): UserProperties {
        // When customProperties is null, the second constructor call leaves that argument out, so
        // the core type's own default applies instead of a null. In either branch an installDate
        // of 1000 becomes a Date one second after the epoch.
        return customProperties?.let {
            UserProperties(
                userId = userId,
                installDate = installDate?.let(::Date),
                purchaseSummary = inAppPurchaseSummary?.toInAppPurchaseSummary(),
                customProperties = customProperties.toCustomProperties()
            )
        } ?: UserProperties(
            userId = userId,
            installDate = installDate?.let(::Date),
            purchaseSummary = inAppPurchaseSummary?.toInAppPurchaseSummary(),
        )
    }

    companion object {
        fun from(userProperties: UserProperties) =
            UserPropertiesDto(
                userId = userProperties.userId,
                installDate = userProperties.installDate?.time,
                inAppPurchaseSummary = userProperties.purchaseSummary?.let(
                    InAppPurchaseSummaryDto::from
                ),
                customProperties = userProperties.customProperties.let(
                    CustomPropertiesDto::from
                )
            )
    }
}
