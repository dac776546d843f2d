/*
 * Runs one prebid for a placement. It builds the prebid action from the shared dependencies,
 * passing the placement's id and ad type, the owner's application, the weak activity reference and
 * the uuid. It then returns the action's result, which may be null.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import java.lang.ref.WeakReference

internal class PrebidBufferJob(
    private val owner: BufferService,
    private val placement: Placement,
    private val uuid: String,
    private val activityRef: WeakReference<Activity>
) {
    suspend fun run(): Boolean? {
        val dependencies = XMediatorDependencies
        val prebidAction = dependencies.createPrebidAction(
            placement.placementId,
            placement.adType,
            owner.application,
            activityRef,
            uuid
        )
        // The prebid runs inside its own coroutine scope
        return prebidAction.execute()
    }
}
