/*
 * Implements ServerApi over HTTP, running each call on Dispatchers.IO. Both calls build their URL
 * from projectId and the MRGSHost endpoint helper. checkAuthentication posts the token data as
 * JSON and turns the "response" object into Credentials that hold a parsed user and an access
 * token. isSubscribed sends a GET with query parameters and returns a boolean flag. A
 * non-successful response becomes an exception in both calls.
 */
package games.my.mrgs.authentication.mygames.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.utils.getErrorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ServerApiImp(
    private val projectId: String,
    private val host: MRGSHost
) : ServerApi {

    override suspend fun checkAuthentication(
        sessionToken: String,
        host: String,
        userId: String?
    ): MRGSCredentials = withContext(Dispatchers.IO) {
        // The qualified this is needed because the host parameter shadows the host field of the
        // same name.
        val url = this@ServerApiImp.host.makeEndpoint(projectId, PATH_CHECK_CONFIRM)
        val json = JSONObject().apply {
            put(J_SESSION_TOKEN, sessionToken)
            put(J_HOST, host)
            // putOpt leaves the key out entirely when userId is null.
            putOpt("userId", userId)
        }
        val request = HttpRequest.Builder()
            .url(url)
            .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString()))
            .retry { retryOnServerErrors() }
            .build()

        val httpResponse = makeHttpRequest(request)
        if (!httpResponse.isSuccessful()) {
            val responseCode = httpResponse.code()
            val errorMessage = httpResponse.getErrorMessage()
            // 410 means the session token has already been used
            if (responseCode == 410) throw SessionTokenAlreadyUsedException(errorMessage)
            throw MRGSHttpException(responseCode, errorMessage)
        }

        // After a successful response the body is assumed non-null, and getJSONObject throws if
        // "response" is absent.
        val response = JSONObject(httpResponse.body()!!).getJSONObject("response")
        val userData = response.getJSONObject(J_USER_DATA)
        val credentials = Credentials("mygames")
        credentials.user = ParseUtils.parseUser(userData)
        // The refresh token is stored as the token secret. The expiry is MRGS.timeUnix() plus
        // expires_in taken from userData, so 1000 plus 3600 gives 4600; a missing expires_in gives
        // the current time.
        credentials.accessToken = AuthToken.builder("mygames")
            .withAccessToken(response.getString(J_ACCESS_TOKEN))
            .withTokenSecret(response.getString(J_REFRESH_TOKEN))
            .withExpirationDate(MRGS.timeUnix() + userData.optLong(J_EXPIRES_IN, 0))
            .build()
        return@withContext credentials
    }

    override suspend fun isSubscribed(
        myGameUserId: String,
        lang: String
    ): Boolean = withContext(Dispatchers.IO) {
        // appendQueryParameter encodes userId and lang before they are added to the endpoint URL.
        val url = Uri.parse(host.makeEndpoint(projectId, PATH_SUBSCRIPTIONS_GET))
            .buildUpon()
            .appendQueryParameter("userId", myGameUserId)
            .appendQueryParameter("lang", lang)
            .build()
            .toString()
        val request = HttpRequest.Builder().url(url).get().build()
        val response = makeHttpRequest(request)
        if (!response.isSuccessful()) {
            val responseCode = response.code()
            val errorMessage = response.getErrorMessage()
            throw MRGSHttpException(responseCode, errorMessage)
        }
        val body = response.body()
        val jBody = JSONObject(body!!).getJSONObject("response")
        // getBoolean throws when exist_profile is missing or not a boolean.
        return@withContext jBody.getBoolean(J_EXIST_PROFILE)
    }
}
