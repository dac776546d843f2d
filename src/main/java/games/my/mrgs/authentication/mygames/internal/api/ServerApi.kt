/*
 * Declares two suspending server calls: exchanging a session token for credentials, and checking a
 * user's subscription profile.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.MRGSCredentials

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface ServerApi {

    suspend fun checkAuthentication(sessionToken: String, host: String, userId: String?): MRGSCredentials

    suspend fun isSubscribed(myGameUserId: String, lang: String): Boolean
}
