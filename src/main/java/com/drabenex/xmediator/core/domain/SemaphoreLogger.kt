/*
 * Sends semaphore log lines to XMediatorLogger under a SEMAPHORE category, writing a non-empty tag
 * as "tag -> message" and leaving the message bare when the tag is empty.
 */
package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val category = Category("SEMAPHORE")

internal fun logDebug(tag: String, message: () -> String) =
    XMediatorLogger.debug(category) {
        tag.takeIf { it.isNotEmpty() }?.let {
            "$tag -> ${message()}"
        } ?: message()
    }

internal fun logError(tag: String, message: () -> String) =
    XMediatorLogger.error(category) {
        tag.takeIf { it.isNotEmpty() }?.let {
            "$tag -> ${message()}"
        } ?: message()
    }
