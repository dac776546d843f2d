/*
 * Builds the URL strings for the support service from one host, chosen once at construction. The
 * auth and unread-messages URLs go through Android's Uri builder, so their query values are
 * encoded. The subscribe and websocket URLs are joined as plain strings.
 */
package games.my.mrgs.support.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo

private const val DEFAULT_SUPPORT_HOST = "mobile.support.example"

private const val PATH_AUTH = "/api/auth"
private const val PATH_UNREAD_MESSAGES = "/api/unread"
private const val PATH_CENTRIFUGE_SUBSCRIBE = "/centrifuge/subscribe"
private const val PATH_WS_CONNECTION_WEBSOCKET = "/ws/connection/websocket"

private const val PROTOCOL_WSS = "wss://"

private const val PARAM_CODE = "code"
private const val PARAM_REDIRECT = "redirect"
private const val PARAM_OS_NAME = "os"
private const val PARAM_OS_VERSION = "os_version"
private const val PARAM_PROJECT_ID = "project_id"
private const val PARAM_USER_ID = "user_id"
private const val PARAM_CHECK_USER = "check_user"

/**
 * @param customHost the host or null to use the default one
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class SupportHost(
    customHost: String? = null
) {

    /**
     * A null or empty customHost falls back to the default, so SupportHost() and SupportHost("")
     * give the same host. Any other string is used as given.
     */
    val host: String = when {
        customHost.isNullOrEmpty() -> DEFAULT_SUPPORT_HOST
        else -> customHost
    }

    fun auth(
        code: String,
        redirect: String,
        osName: String,
        osVersion: String,
    ): String = Uri.parse("https://$host$PATH_AUTH")
        .buildUpon()
        .appendQueryParameter(PARAM_CODE, code)
        .appendQueryParameter(PARAM_REDIRECT, redirect)
        .appendQueryParameter(PARAM_OS_NAME, osName)
        .appendQueryParameter(PARAM_OS_VERSION, osVersion)
        .build()
        .toString()

    /**
     * check_user is always sent as "1", after project_id and user_id.
     */
    fun unreadMessages(
        projectId: String,
        userId: String,
    ): String = Uri.parse("https://$host$PATH_UNREAD_MESSAGES")
        .buildUpon()
        .appendQueryParameter(PARAM_PROJECT_ID, projectId)
        .appendQueryParameter(PARAM_USER_ID, userId)
        .appendQueryParameter(PARAM_CHECK_USER, "1")
        .build()
        .toString()

    fun centrifugeSubscribe(): String = "https://$host$PATH_CENTRIFUGE_SUBSCRIBE"

    /**
     * Uses the wss scheme, unlike the https URLs above, and inserts the host without any encoding.
     */
    fun connectionWebsocket(): String = "$PROTOCOL_WSS$host$PATH_WS_CONNECTION_WEBSOCKET"
}
