/*
 * Holds the endpoint paths and JSON keys that ServerApiImp uses to build requests and read
 * responses for authentication confirmation and subscription checks.
 */
package games.my.mrgs.authentication.mygames.internal.api

internal const val PATH_CHECK_CONFIRM = "/myGamesAuth/checkConfirm/"
internal const val J_SESSION_TOKEN = "sessionToken"
internal const val J_HOST = "host"
internal const val J_USER_DATA = "userData"
internal const val J_ACCESS_TOKEN = "accessToken"
internal const val J_REFRESH_TOKEN = "refreshToken"
internal const val J_EXPIRES_IN = "expires_in"
internal const val PATH_SUBSCRIPTIONS_GET = "/subscriptions/get/"
internal const val J_EXIST_PROFILE = "exist_profile"
