package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.ErrorRepository

/**
 * What crash and ANR tracking share: only errors that run through the SDK's own code are
 * reported, each once per process; the app's own errors are left to the app.
 */
internal class ErrorCommonService(private val errorRepository: ErrorRepository) {

    /**
     * The category of the first SDK frame (its package below the SDK root, e.g.
     * "core.domain.waterfall"), or null when the error is not the SDK's or was already reported.
     */
    fun categoryToReport(type: String, elements: Array<StackTraceElement>): ErrorCategory? {
        val frame = elements.firstOrNull { element -> sdkPackages.any { element.className.startsWith(it) } }
            ?: return null
        val root = sdkPackages.first { frame.className.startsWith(it) }
        val category = ErrorCategory(frame.className.removePrefix(root).substringBeforeLast('.', ""))
        return category.takeIf { errorRepository.markReported(type + "|" + elements.joinToString("|")) }
    }

    private companion object {
        val sdkPackages = listOf("com.drabenex.xmediator.", "com.weldedor.android.xmediator.")
    }
}
