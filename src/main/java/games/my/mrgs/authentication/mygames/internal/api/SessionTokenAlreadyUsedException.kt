package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo

/**
 * The server answered 410: the session token was already exchanged for credentials.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SessionTokenAlreadyUsedException(message: String) : Exception(message)
