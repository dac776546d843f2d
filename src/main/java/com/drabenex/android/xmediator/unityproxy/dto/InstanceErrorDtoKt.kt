/*
 * Converts a core InstanceError into a flat InstanceErrorDto. The DTO holds an integer errorType,
 * the message that every subtype has, and nullable fields that each private helper fills only when
 * the error is the subtype carrying that field. For example, a LoadFailed error sets the adapter
 * code, name and reason, and leaves the configuration key and skipped reason null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

internal fun InstanceError.toInstanceErrorDto() =
    InstanceErrorDto(
        errorType = toErrorType(),
        message = message,
        adapterErrorCode = toAdapterCode(),
        adapterErrorName = toErrorName(),
        adapterErrorReason = toErrorReason(),
        invalidConfigurationKey = toInvalidConfigurationKey(),
        skippedReason = toSkippedReason()
    )

/**
 * Each helper like this one tests a single subtype with is and returns null for all others.
 */
private fun InstanceError.toAdapterCode() =
    if (this is InstanceError.LoadFailed) adapterCode else null

private fun InstanceError.toErrorName(): String? =
    if (this is InstanceError.LoadFailed) errorName else null

private fun InstanceError.toErrorReason(): String? =
    if (this is InstanceError.LoadFailed) reason else null

private fun InstanceError.toInvalidConfigurationKey(): String? =
    if (this is InstanceError.InvalidConfiguration) key else null

private fun InstanceError.toSkippedReason(): String? =
    if (this is InstanceError.Skipped) reason else null

/**
 * This is an expression with no else branch, so it must cover every InstanceError subtype; a new
 * subtype will not compile until it gets a code here.
 */
private fun InstanceError.toErrorType(): Int = when (this) {
    is InstanceError.LoadFailed -> InstanceErrorDto.ERROR_LOAD_FAILED
    InstanceError.Timeout -> InstanceErrorDto.ERROR_TIMEOUT
    InstanceError.InitTimeout -> InstanceErrorDto.ERROR_INIT_TIMEOUT
    InstanceError.InitializationFailed -> InstanceErrorDto.ERROR_INITIALIZATION_FAILED
    InstanceError.InvalidClassname -> InstanceErrorDto.ERROR_INVALID_CLASSNAME
    is InstanceError.InvalidConfiguration -> InstanceErrorDto.ERROR_INVALID_CONFIGURATION
    InstanceError.ReinitializationUnsupported -> InstanceErrorDto.ERROR_REINITIALIZATION_UNSUPPORTED
    InstanceError.UnsupportedType -> InstanceErrorDto.ERROR_UNSUPPORTED_TYPE
    is InstanceError.Skipped -> InstanceErrorDto.ERROR_SKIPPED
    InstanceError.Unexpected -> InstanceErrorDto.ERROR_UNEXPECTED
}
