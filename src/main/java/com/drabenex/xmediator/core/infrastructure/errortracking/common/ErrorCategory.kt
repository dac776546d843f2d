package com.drabenex.xmediator.core.infrastructure.errortracking.common

/**
 * The part of the SDK an error report comes from; value is sent as the report's component.
 */
@JvmInline
value class ErrorCategory(val value: String)
