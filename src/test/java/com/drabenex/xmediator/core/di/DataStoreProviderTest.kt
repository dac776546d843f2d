/*
 * Checks that opening the SDK's preferences store over a damaged file gives empty preferences and
 * a store that still saves and reads back a key. The bytes are written at the store's file path
 * before the first getXMediatorDataStore call, so the store's first read meets them.
 */
package com.drabenex.xmediator.core.di

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

// The store is one per process: its own sandbox (another instrumentation config) keeps other
// tests' stores from being the one read here.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.datastore.preferences"])
class DataStoreProviderTest {

    @Test
    fun corruptStoreIsReplacedWithEmptyPreferencesAndStaysWritable() = runBlocking {
        val application: Application = RuntimeEnvironment.getApplication()
        // Must be the same file the provider opens; otherwise the store reads nothing and the
        // empty check proves nothing.
        val file = File(application.filesDir, "datastore/xmediator_datastore.preferences_pb")
        file.parentFile!!.mkdirs()
        file.writeBytes(byteArrayOf(0x0a, 0x7f, 0x01, 0x02))

        val store = getXMediatorDataStore(application)
        assertTrue(store.data.first().asMap().isEmpty())

        val key = stringPreferencesKey("k")
        // Write, then read back, to show the store is usable after its damaged content was
        // replaced.
        store.edit { it[key] = "v" }
        assertEquals("v", store.data.first()[key])
    }
}
