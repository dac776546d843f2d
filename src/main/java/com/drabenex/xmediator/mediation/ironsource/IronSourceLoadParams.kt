/*
 * Builds the IronSource load parameters from a string map. It fails with InvalidConfiguration when
 * instance_id is missing or blank, for example an entry of only spaces. payload is optional and is
 * passed on unchanged, or null when absent.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String?,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, IronSourceLoadParams> {
            val maybeInstanceId = params["instance_id"]
            val maybePayload = params["payload"]

            return if (maybeInstanceId.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                IronSourceLoadParams(maybeInstanceId, maybePayload).success()
            }
        }
    }
}
