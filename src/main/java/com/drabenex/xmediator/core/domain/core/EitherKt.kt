package com.drabenex.xmediator.core.domain.core

/**
 * Exhaustive over the sealed class, so a new subtype will not compile until it is handled here.
 */
fun <L, R> Either<L, R>.isSuccess(): Boolean =
        when (this) {
            is Either.Success -> true
            is Either.Error -> false
        }

/**
 * Null for an Error, and also for a Success that holds null, so null alone does not prove failure.
 */
val <L, R> Either<L, R>.value: R?
    get() = when (this) {
        is Either.Success -> this.value
        is Either.Error -> null
    }

/**
 * syntactic sugar
 */
fun <R> success(value: R): Either.Success<Nothing, R> = Either.Success(value)

/**
 * syntactic sugar
 */
fun <L> error(error: L): Either.Error<L, Nothing> = Either.Error(error)

/**
 * If the original [Either] is a [Either.Success], apply the given function [f] to its value,
 * otherwise maintain the error type.
 *
 * [R] original value type
 * [R2] result type of the provided function
 */
inline fun <L, R, R2> Either<L, R>.map(f: (R) -> R2): Either<L, R2> = when (this) {
    is Either.Error -> error(error)
    is Either.Success -> success(f(value))
}

/**
 * If the original [Either] is a [Either.Success], apply the given function [f] to its value;
 * if it is an [Either.Error], {@code null} is forwarded to [f].
 *
 * [R] original type
 * [R2] returning type
 */
inline fun <L, R, R2> Either<L, R>.mapOrNull(f: (R?) -> R2): R2 = when (this) {
    is Either.Error -> f(null)
    is Either.Success -> f(value)
}

/**
 * If the original [Either] is a [Either.Success], apply the given function [f] to its value,
 * otherwise maintain the error type. Unlike [Either.map], this function allows
 * you to return a new [Either] instead just a value.
 */
inline fun <L, R, R2> Either<L, R>.flatMap(f: (R) -> Either<L, R2>): Either<L, R2> =
        when (this) {
            is Either.Error -> error(error)
            is Either.Success -> f(value)
        }

/**
 * If the original [Either] is a [Either.Success], the provided function [f] will be called with its value and
 * its result will be ignored. If the function {f} returns an [Either.Error], it will return the
 * error directly. Otherwise, the original [Either] will be maintained.
 */
inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> =
        when (this) {
            is Either.Error -> error(error)
            is Either.Success ->
                when (val result = f(value)) {
                    is Either.Error -> error(result.error)
                    is Either.Success -> success(value)
                }
        }

/**
 * If the original [Either] is a [Either.Error], the given function [f] will be called and its result
 * will be ignored. If the function {f} returns a [Either.Error] will return the error directly.
 * For any other result of {f}, it will skip it and maintain the error type.
 */
inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> =
        when (this) {
            is Either.Error ->
                when (val result = f()) {
                    is Either.Error -> error(result.error)
                    is Either.Success -> error(error)
                }
            is Either.Success -> success(value)
        }

/**
 * If the original [Either] is a [Either.Error], apply the given function [f] to its error value,
 * maintaining the success type. This function allows
 * you to change the error type.
 */
inline fun <L, T, R> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> =
        when (this) {
            is Either.Error -> f(error)
            is Either.Success -> success(value)
        }

/**
 * Exactly one side of the pair is set, unless the held value is itself null. The error from an
 * Error holding null and the value from a Success holding null both give null to null.
 */
val <L, R> Either<L, R>.toPair: Pair<L?, R?>
    get() = when (this) {
        is Either.Error -> error to null
        is Either.Success -> null to value
    }

/**
 * syntactic sugar: value.success()
 */
fun <R> R.success(): Either<Nothing, R> = Either.Success(this)

/**
 * syntactic sugar: failure.error()
 */
fun <L> L.error(): Either<L, Nothing> = Either.Error(this)
