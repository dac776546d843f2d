/*
 * A lint-only annotation that limits an Int parameter or return to the five ShowErrorDto type
 * codes.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import androidx.annotation.IntDef

/**
 * The ShowErrorDto type codes.
 */
@IntDef(
    ShowErrorDto.NotRequested,
    ShowErrorDto.NoLongerAvailable,
    ShowErrorDto.Loading,
    ShowErrorDto.ShowFailed,
    ShowErrorDto.AlreadyUsed,
)
/**
 * Kept only in source, so it has no runtime effect.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
annotation class ShowErrorType
