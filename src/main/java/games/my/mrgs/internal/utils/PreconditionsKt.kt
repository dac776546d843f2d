/*
 * These checks work like require, throwing IllegalArgumentException for a null or empty
 * CharSequence and otherwise returning it unchanged. Their contracts let the compiler treat the
 * value as non-null after the call. The overload without a message and the receiver form both
 * delegate to the lazy-message version.
 */
@file:OptIn(ExperimentalContracts::class)

package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun <T : CharSequence?> requireNotEmpty(value: T): T {
    contract { returns() implies (value != null) }
    return requireNotEmpty(value) { "Failed requirement." }
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
inline fun <T : CharSequence?> requireNotEmpty(value: T, lazyMessage: () -> Any): T {
    contract {
        // The message lambda runs only when the check fails.
        callsInPlace(lazyMessage, InvocationKind.AT_MOST_ONCE)
        returns() implies (value != null)
    }
    // Only length is checked: null and "" throw, while a string holding a single space passes.
    require(!value.isNullOrEmpty()) {
        lazyMessage()
    }
    return value
}

/**
 * Extension form, e.g. `json.getString(key).requireNotEmpty { "key cannot be empty." }`.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@JvmName("requireNotEmptyReceiver")
inline fun <T : CharSequence?> T.requireNotEmpty(lazyMessage: () -> Any): T {
    contract {
        callsInPlace(lazyMessage, InvocationKind.AT_MOST_ONCE)
        returns() implies (this@requireNotEmpty != null)
    }
    return requireNotEmpty(this, lazyMessage)
}
