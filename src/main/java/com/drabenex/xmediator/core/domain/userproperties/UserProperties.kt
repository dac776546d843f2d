package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.domain.mediation.MediationCache
import com.drabenex.xmediator.core.api.entities.UserProperties as UserPropertiesEntity

/**
 * Keeps the user properties from init settings or XMediatorSdk.setUserProperties; the last set
 * wins.
 */
class UserProperties(private val mediationCache: MediationCache) : UserPropertiesService {

    @Volatile
    override var userProperties: UserPropertiesEntity = UserPropertiesEntity()
        private set

    fun set(userProperties: UserPropertiesEntity) {
        this.userProperties = userProperties
    }
}
