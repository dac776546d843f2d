/*
 * Turns native-crash process exits recorded by Android into ErrorReports. It remembers which ones
 * were sent in a DataStore set of timestamps in seconds. loadNewCrashes reads the exit history,
 * keeps native crashes, drops those whose timestamp is stored and maps the rest. Callers must call
 * markReported for each report once it is sent, or the same crash is returned again next time. In
 * this code the set only grows.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class NativeCrashReporter(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val errorReportFactory: ErrorReportFactory,
) {
    // Timestamps of the native crashes that were already reported
    private val reportedCrashesKey =
        stringSetPreferencesKey("reported_native_crashes")
    private val logTag = Category("NATIVE-REPORTER")

    /**
     * Needs API 30 (R), where getHistoricalProcessExitReasons exists, and the lint check is
     * silenced because of the version check below. Older versions get an empty list.
     */
    @SuppressLint("NewApi")
    suspend fun loadNewCrashes(): List<ErrorReport> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XMediatorLogger.debug(logTag) { "Native crashes tracking not available for this Android version." }
            return emptyList()
        }

        val activityManager =
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // A pid of 0 and a max of 0 mean any process and no count limit, so every exit that
        // Android keeps for this package is read.
        return activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
            .filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
            .run { filterAlreadyReported() }
            .map { it.toErrorReport() }
            .also { XMediatorLogger.debug(logTag) { "Returning ${it.size} native crashes" } }
    }

    /**
     * Android gives the exit timestamp in milliseconds and it is cut to seconds. For example,
     * 1700000000999 becomes 1700000000, the same form that filterAlreadyReported checks and
     * markReported stores. The report has no stack trace, threadCount is 0 and toggles are empty.
     */
    private fun ApplicationExitInfo.toErrorReport() = ErrorReport(
        id = errorReportFactory.idGenerator(),
        type = "crash",
        timestamp = timestamp / 1000,
        component = "native",
        threadCount = 0,
        message = description,
        stackTrace = null,
        toggles = emptySet(),
        abTests = SessionParamsRepository.abTests
    )

    /**
     * Exits whose timestamp, in seconds as the reports store it, is already in the stored set are
     * dropped.
     */
    private suspend fun List<ApplicationExitInfo>.filterAlreadyReported(): List<ApplicationExitInfo> {
        val reportedCrashes = loadReportedTimestamps()
        return filter { !reportedCrashes.contains((it.timestamp / 1000).toString()) }
    }

    private suspend fun loadReportedTimestamps(): Set<String> {
        // A missing key or a flow that emits nothing both give an empty set, so every native crash
        // counts as new.
        return dataStore.data.map { it[reportedCrashesKey] }.firstOrNull() ?: emptySet()
    }

    /**
     * Adds the report's timestamp, as a string, to the stored set inside one DataStore edit.
     * Adding a timestamp that is already there leaves the set unchanged.
     */
    suspend fun markReported(report: ErrorReport) {
        XMediatorLogger.debug(logTag) { "setReported: $report" }
        dataStore.edit { preferences ->
            preferences[reportedCrashesKey] =
                (preferences[reportedCrashesKey] ?: emptySet()) + report.timestamp.toString()
        }
    }
}
