package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.content.res.Resources
import com.google.gson.Gson

/**
 * dp to px with the system display density, rounded to the nearest pixel.
 */
internal fun Int.toPx(): Int = Math.round(this * Resources.getSystem().displayMetrics.density)

internal fun Any.toJsonString(): String = Gson().toJson(this)
