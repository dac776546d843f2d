/*
 * Contract for a tracking task with two suspending ways to run it.
 */
package com.drabenex.xmediator.core.domain.tracking

interface TrackingTask {
    suspend fun executeAsync()
    suspend fun execute()
}
