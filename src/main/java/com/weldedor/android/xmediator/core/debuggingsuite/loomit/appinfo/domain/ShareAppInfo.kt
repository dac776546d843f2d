package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain

/**
 * Text shared from the app information screen.
 */
data class ShareAppInfo(val text: String)
