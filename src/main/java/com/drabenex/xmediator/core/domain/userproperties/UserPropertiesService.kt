package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties as UserPropertiesEntity

/**
 * The user properties the app set last; requests and adapters read them.
 */
interface UserPropertiesService {
    val userProperties: UserPropertiesEntity
}
