/*
 * Lists the A/B tests and forces, clears and reads the group forced per test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest

/**
 * Only list() is synchronous; the writes suspend.
 */
interface ABTestRepository {
    fun list(): List<ABTest>

    suspend fun saveForceGroup(testId: Int, group: String)

    suspend fun removeForcedGroup(testId: Int)

    suspend fun save(abTests: List<ABTest>)

    /**
     * Maps go from test id, as text, to group name.
     */
    fun getForcedGroups(): Map<String, String>?

    fun getDefaultGroups(): Map<String, String>
}
