package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.app.Application
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import java.io.File

/**
 * Error reports kept on disk until they are sent: one JSON file per report, named by its id, in
 * the app's files folder.
 */
internal class CrashFileRepository(
    private val application: Application,
    @Suppress("unused") private val timeProvider: TimeProvider,
) {
    private val gson = Gson()
    private val folder get() = File(application.filesDir, "xmediator_error_reports")

    fun loadReports(): List<ErrorReport> =
        folder.listFiles { file -> file.name.endsWith(".json") }.orEmpty().mapNotNull { file ->
            try {
                gson.fromJson(file.readText(), ErrorReport::class.java)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category("CRASH-STORE")) { "Unreadable report ${file.name}: $e" }
                file.delete()
                null
            }
        }

    /**
     * Written at once, as a crash may end the process right after.
     */
    fun save(report: ErrorReport) {
        folder.mkdirs()
        File(folder, "${report.id}.json").writeText(gson.toJson(report))
    }

    fun delete(report: ErrorReport) {
        File(folder, "${report.id}.json").delete()
    }
}
