package com.drabenex.xmediator.core.utils

import java.util.UUID

/**
 * The first group of the UUID (8 hex digits), enough to tell apart the ads of one session in logs.
 */
fun UUID.short(): String = toString().substringBefore('-')

fun UUID.short_(): String = short()
