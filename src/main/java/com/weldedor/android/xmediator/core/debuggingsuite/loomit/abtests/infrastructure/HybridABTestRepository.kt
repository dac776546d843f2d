package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The session's A/B tests are kept in memory; the groups forced on this device are stored (as
 * "id=group" entries) so they also reach the next session's requests.
 */
class HybridABTestRepository(
    private val dataStore: DataStore<Preferences>,
) : ABTestRepository {

    @Volatile
    private var tests: List<ABTest> = emptyList()

    /**
     * Read from the store once, on the first synchronous read, then kept in step with the writes.
     */
    @Volatile
    private var forced: Map<String, String>? = null

    override fun list(): List<ABTest> = forcedGroups().let { groups ->
        tests.map { it.copy(forcedGroup = groups[it.id.toString()]) }
    }

    override suspend fun saveForceGroup(testId: Int, group: String) {
        write(forcedGroups() + (testId.toString() to group))
    }

    override suspend fun removeForcedGroup(testId: Int) {
        write(forcedGroups() - testId.toString())
    }

    override suspend fun save(abTests: List<ABTest>) {
        tests = abTests.toList()
    }

    /**
     * Null while no group is forced.
     */
    override fun getForcedGroups(): Map<String, String>? = forcedGroups().takeIf { it.isNotEmpty() }

    override fun getDefaultGroups(): Map<String, String> =
        tests.mapNotNull { test -> test.defaultGroup?.let { test.id.toString() to it } }.toMap()

    private fun forcedGroups(): Map<String, String> = forced ?: runBlocking {
        dataStore.data.first()[FORCED_GROUPS].orEmpty()
            .mapNotNull { entry -> entry.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }
            .toMap()
    }.also { forced = it }

    private suspend fun write(groups: Map<String, String>) {
        dataStore.edit { it[FORCED_GROUPS] = groups.map { (id, group) -> "$id=$group" }.toSet() }
        forced = groups
    }

    private companion object {
        val FORCED_GROUPS = stringSetPreferencesKey("xm_debugging_suite_forced_ab_groups")
    }
}
