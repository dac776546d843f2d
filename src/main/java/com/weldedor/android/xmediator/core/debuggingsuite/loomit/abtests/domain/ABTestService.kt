/*
 * Gives the debugging suite access to A/B tests held by ABTestRepository: listing, saving and
 * lookup by id, plus forcing or clearing a group per test. Reads and list saves switch to the IO
 * dispatcher, while forceGroup, unforceGroup and getDebugging call the repository on the caller's
 * context.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.withContext

class ABTestService(
    private val abTestRepository: ABTestRepository,
    private val coroutineDispatchers: CoroutineDispatchers
) {
    suspend fun forceGroup(id: Int, group: String) {
        abTestRepository.saveForceGroup(id, group)
    }

    /**
     * Loads the whole list and returns the first entry with a matching id, or null if none match.
     */
    suspend fun getABTest(id: Int): ABTest? = withContext(coroutineDispatchers.io) { abTestRepository.list().firstOrNull { it.id == id } }

    fun getDebugging(): Debugging? {
        // Returns null when no forced groups are stored; each key is parsed with toInt, so a
        // non-numeric key throws; {"7":"B"} yields TargetAB(7, "B").
        return abTestRepository.getForcedGroups()?.let { forcedGroups ->
            Debugging(excludeEps = true, targetedABs = forcedGroups.map { TargetAB(id = it.key.toInt(), group = it.value) })
        }
    }

    suspend fun getDefaultGroups(): Map<String, String> {
        return withContext(coroutineDispatchers.io) { abTestRepository.getDefaultGroups() }
    }

    suspend fun getForcedGroups(): Map<String, String>? = withContext(coroutineDispatchers.io) { abTestRepository.getForcedGroups() }

    suspend fun getList(): List<ABTest> = withContext(coroutineDispatchers.io) { abTestRepository.list() }

    suspend fun save(list: List<ABTest>) {
        withContext(coroutineDispatchers.io) {
            abTestRepository.save(list)
        }
    }

    suspend fun unforceGroup(id: Int) {
        abTestRepository.removeForcedGroup(id)
    }
}
