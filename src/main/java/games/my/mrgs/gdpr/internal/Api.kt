/*
 * Fetches compliance data for a project on the IO dispatcher and turns the JSON reply into a
 * ComplianceInfo. The URL comes from the host, an optional GDPR hash is added as a query
 * parameter, and a non-success response is raised as an IOException.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.request
import games.my.mrgs.internal.api.retry

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

@RestrictTo(LIBRARY)
class Api(
    private val host: MRGSHost,
    private val httpClient: RestClient,
) {

    suspend fun complianceInfo(projectId: String, gdprHash: String? = null, isLongRequest: Boolean = false) : ComplianceInfo =
        withContext(Dispatchers.IO) {

        var url: String = host.complianceInfo(projectId)

        // Null or empty hashes are skipped; the parameter is joined with '&' after whatever the
        // host URL already holds.
        if (!gdprHash.isNullOrEmpty()) {
            url += "&gdprHash=$gdprHash"
        }

        val response = httpClient.request {
            url(url)
            if (isLongRequest) {
                retry { noRetry() }
            }
        }

        if (!response.isSuccessful) {
            val error = "${response.code()} ${response.message()} ${response.body()}"
            throw IOException("Couldn't get success response: $error")
        }

        val responseJson = JSONObject(response.body())
        // serverTimeUnix sits at the top level beside 'response', so it is copied into the inner
        // object for ComplianceInfo to read; a missing value becomes 0.
        val originalJson: JSONObject = responseJson.getJSONObject("response").also {
            it.put("serverTimeUnix", responseJson.optLong("serverTimeUnix"))
        }

        ComplianceInfo(originalJson)
    }
}
