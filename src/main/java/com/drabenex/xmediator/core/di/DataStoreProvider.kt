/*
 * Declares two preference DataStores on Context, each backed by its own file and each given a
 * corruption handler that logs an error under the initialization category and returns empty
 * preferences, so a damaged file is replaced rather than failing reads. Only the first store is
 * reachable outside the module, through getXMediatorDataStore.
 */
package com.drabenex.xmediator.core.di

import android.app.Application
import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * On a CorruptionException, ReplaceFileCorruptionHandler overwrites this file with the empty
 * preferences from handleXMediatorCorruption, so every stored key is lost.
 */
internal val Context.xMediatorDataStore by preferencesDataStore(
    name = "xmediator_datastore",
    corruptionHandler = ReplaceFileCorruptionHandler(
        produceNewData = ::handleXMediatorCorruption
    )
)

/**
 * Kept in a separate file, so corruption here resets only waterfall data.
 */
internal val Context.waterfallDataStore by preferencesDataStore(
    name = "xmediator_waterfall_datastore",
    corruptionHandler = ReplaceFileCorruptionHandler(
        produceNewData = ::handleWaterfallCorruption
    )
)

fun getXMediatorDataStore(application: Application) = application.xMediatorDataStore

private fun handleXMediatorCorruption(exception: CorruptionException): Preferences {
    XMediatorLogger.error(Category.initialization) { xMediatorCorruptionMessage(exception) }

    return emptyPreferences()
}

private fun handleWaterfallCorruption(exception: CorruptionException): Preferences {
    XMediatorLogger.error(Category.initialization) { waterfallCorruptionMessage(exception) }

    return emptyPreferences()
}

private fun waterfallCorruptionMessage(exception: CorruptionException) =
    "Preference xmediator_waterfall_datastore corrupted, replace with empty preferences. Error: ${exception.message}"

private fun xMediatorCorruptionMessage(exception: CorruptionException) =
    "Preference xmediator_datastore corrupted, replace with empty preferences. Error: ${exception.message}"
