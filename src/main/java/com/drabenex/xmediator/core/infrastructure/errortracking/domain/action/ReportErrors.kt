/*
 * Uploads the pending error reports in one coroutine on the given scope. The stored JSON reports
 * go first, then the new native crashes. Each report goes through send, which builds the payload
 * with ErrorReporter and posts it. Only a true result leads to the report's file being deleted or
 * the native crash being marked. Anything that fails stays where it was for a later call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.StatsInfoProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sends the error reports not sent yet: those stored on disk and the native crashes the system
 * recorded since the last run. A report is dropped or marked only once the back end took it, so
 * a failed upload is tried again on the next run and a sent one never again.
 */
internal class ReportErrors(
    private val scope: CoroutineScope,
    private val crashStore: CrashFileRepository,
    private val nativeCrashStore: NativeCrashReporter,
    private val errorReporter: ErrorReporter,
    private val errorReportsApi: ErrorReportsApi,
    private val sdkConfig: AppDetails,
    private val userProperties: UserPropertiesService,
    @Suppress("unused") consentInfoProvider: ConsentInfoProvider,
    @Suppress("unused") statsInfoProvider: StatsInfoProvider,
    private val test: Boolean,
    private val verbose: Boolean,
    private val consentRepository: ConsentRepository,
    @Suppress("unused") eventTracker: GlobalStatsReporter,
) {
    /**
     * One log category for both the sent and the failed outcome of every report.
     */
    private val logTag = Category("ERROR-REPORTS")

    /**
     * The launched Job is returned so a caller can wait for or cancel the upload. Reports are sent
     * one after another, so a slow back end delays all later ones.
     */
    fun execute(): Job = scope.launch {
        // A report that failed to send keeps its file and is loaded again on the next call. An
        // unreadable file is deleted by loadReports.
        crashStore.loadReports().forEach { report ->
            if (send(report)) crashStore.delete(report)
        }
        // Native crashes start only after every stored report has been tried.
        nativeCrashStore.loadNewCrashes().forEach { report ->
            if (send(report)) nativeCrashStore.markReported(report)
        }
    }

    /**
     * Any exception, whether from building the payload or from posting it, becomes false, so one
     * bad report never stops the loop over the rest.
     */
    private suspend fun send(report: ErrorReport): Boolean = try {
        val payload = errorReporter.toPayload(
            report,
            SessionParamsRepository.getSessionId(),
            sdkConfig,
            userProperties.userProperties,
            consentRepository.getConsent(),
            test,
            verbose,
        )
        // Retrofit counts only a 2xx status as successful. A 400 or 500 answer gives false, so
        // that report is kept and sent again later.
        errorReportsApi.postErrorReport(payload).isSuccessful.also { sent ->
            XMediatorLogger.debug(logTag) { "Report ${report.id} (${report.type}) sent: $sent" }
        }
    } catch (e: Exception) {
        XMediatorLogger.warning(logTag) { "Report ${report.id} not sent: $e" }
        false
    }
}
