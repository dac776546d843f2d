/*
 * Reads the unread-messages response. A missing unread or has_user field makes getInt throw.
 * hasUser is true only when has_user equals 1, so 0 or 2 give false.
 */
package games.my.mrgs.support.internal.api.data

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val J_UNREAD = "unread"
private const val J_HAS_USER = "has_user"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class UnreadMessages(json: JSONObject) {
    val unread: Int = json.getInt(J_UNREAD)
    val hasUser: Boolean = json.getInt(J_HAS_USER) == 1

    override fun toString(): String {
        return "UnreadMessages{unread=$unread, hasUser=$hasUser}"
    }
}
