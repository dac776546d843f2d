/*
 * Runs ABTestService over a HybridABTestRepository backed by a Preferences DataStore in a
 * temporary file. A second service is then opened on the same file to check that forced groups
 * persist. Saved tests and forced or unforced groups feed getDebugging, which is null until a
 * group is forced and then lists each forced test with excludeEps set. The first store's scope
 * must be cancelled and joined before the second store opens the file.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.TargetAB
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ABTestServiceTest {

    @Test
    fun forcedGroupsReachTheWaterfallDebuggingAndSurviveARestart() = runBlocking {
        val dir = Files.createTempDirectory("abtests").toFile()
        val file = File(dir, "xm.preferences_pb")
        val dispatchers = CoroutineDispatchers(Dispatchers.Unconfined, Dispatchers.IO, Dispatchers.Default)
        // The DataStore runs in this scope. SupervisorJob keeps one failed child from cancelling
        // the scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val service = ABTestService(HybridABTestRepository(PreferenceDataStoreFactory.create(scope = scope) { file }), dispatchers)
        // Test 7 has default group 'a' and test 9 has none (null), so only 7 appears in
        // getDefaultGroups.
        service.save(listOf(ABTest(7, "price", listOf("a", "b"), "a"), ABTest(9, "layout", listOf("x", "y"), null)))

        // Nothing forced: no debugging block in waterfall requests.
        assertNull(service.getDebugging())
        assertEquals(mapOf("7" to "a"), service.getDefaultGroups())

        service.forceGroup(7, "b")
        service.forceGroup(9, "y")
        service.unforceGroup(9)
        // Test 9 was forced and then unforced, so only test 7's 'b' is targeted.
        assertEquals(Debugging(excludeEps = true, targetedABs = listOf(TargetAB(7, "b"))), service.getDebugging())
        assertEquals("b", service.getABTest(7)!!.forcedGroup)
        // The store lets go of its file only once its scope has ended.
        scope.coroutineContext.job.cancelAndJoin()

        // A new process reads the forced group back from the stored preferences.
        val scope2 = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val restarted = ABTestService(HybridABTestRepository(PreferenceDataStoreFactory.create(scope = scope2) { file }), dispatchers)
        // Only test 7's forced 'b' is read back, because test 9 was unforced before the first
        // store closed.
        assertEquals(mapOf("7" to "b"), restarted.getForcedGroups())
        scope2.cancel()
        dir.deleteRecursively()
        // deleteRecursively returns a Boolean. Ending with Unit keeps the test's return type Unit,
        // which JUnit needs in order to run it.
        Unit
    }
}
