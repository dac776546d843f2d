/*
 * Links an instance's name and id to its placement and InstanceValue. toString pulls the value's
 * priority and ecpm into one bracketed line.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue

data class PlacementInstance(
    val name: String,
    val instanceId: String,
    val instanceValue: InstanceValue,
    val placementId: String
) {
    override fun toString(): String {
        return "[placementId: $placementId name: $name instanceId: $instanceId " +
                "priority: ${instanceValue.priority} ecpm: ${instanceValue.ecpm}]"
    }
}
