/*
 * Coroutine wrappers around the callback-based getCurrentUser. Each suspends until the callback
 * fires and resumes with the user; they differ only in how an error is reported.
 */
package games.my.mrgs.authentication.internal.utils

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSUser

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Returns current [MRGSUser] instance
 * Catches loading [MRGSUser] error and returns null
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal suspend fun MRGSAuthentication.getUserOrNull(): MRGSUser? = suspendCoroutine { cont ->
    getCurrentUser(object: MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) = cont.resume(user)
        // The error is dropped and the caller simply gets null.
        override fun onError(error: MRGSError) = cont.resume(null)
    })
}

/**
 * Returns current [MRGSUser] instance
 * Throws exception if error occurs while loading [MRGSUser]
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal suspend fun MRGSAuthentication.getUser(): MRGSUser = suspendCoroutine { cont ->
    getCurrentUser(object: MRGSAuthentication.UserCallback {
        override fun onSuccess(user: MRGSUser) = cont.resume(user)
        // The MRGSError becomes a plain Exception carrying its code and text, which is thrown to
        // the caller of getUser.
        override fun onError(e: MRGSError) = cont.resumeWithException(Exception("code: ${e.errorCode}, message: ${e.errorText}"))
    })
}
