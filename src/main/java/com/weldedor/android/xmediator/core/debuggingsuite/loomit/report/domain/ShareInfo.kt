package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

/**
 * Text shared from an integration report.
 */
data class ShareInfo(val text: String)
