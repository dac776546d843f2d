package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo

/**
 * Restricted to use inside the library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object MyGamesDefines {
    // descriptive info
    const val TAG = "MRGSMyGamesAuth"

    // default host name for hub and subscription services
    const val DEFAULT_HOST = "account.my.games"

    // session token lifetime
    const val SESSION_TOKEN_LIFETIME = 24 * 60 * 60

    // check session token interval
    const val CHECK_SESSION_TOKEN_INTERVAL = 5

    // limit attempting to check session token interval
    const val CHECK_SESSION_TOKEN_LIMIT_ATTEMPT = 27

    // protocol for request session_token
    const val KEY_SESSION_TOKEN = "games.my.mrgs.auth.mygames.session_token"

    // protocol path
    const val PATH_HUB = "pub/mygamesHub.php"
    /**
     * Unlike PATH_HUB, this path has a slash on both sides.
     */
    const val PATH_SUBSCRIPTION = "/subscription/"

    // json fields
    const val J_CLIENT_ID = "client_id"
    const val J_ACCESS_TOKEN = "access_token"
    const val J_IN_GAME_ID = "ingame_id"
    const val J_LANG = "lang"
    const val J_SESSION_TOKEN = "session_token"
}
