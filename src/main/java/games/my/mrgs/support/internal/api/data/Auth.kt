/*
 * Parses an auth response. A missing code or expires makes getString or getLong throw
 * JSONException. The tokens object is optional, and token is null when it is absent.
 */
package games.my.mrgs.support.internal.api.data

import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class Auth(json: JSONObject) {
    val code: String = json.getString("code")
    val expires: Long = json.getLong("expires")

    val token: Token? = json
        .optJSONObject("tokens")
        ?.let { Token(it) }

    class Token(json: JSONObject) {
        val centrifuge: String = json.getString("centrifuge")
        val request: String = json.getString("request")
    }
}
