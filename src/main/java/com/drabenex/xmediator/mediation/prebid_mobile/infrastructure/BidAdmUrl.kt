/*
 * Fetches a bid's markup with an HTTP GET through one OkHttp client that every instance shares,
 * and passes the outcome to the caller's callback. getAdm builds the request first. If OkHttp
 * rejects the URL, the load fails at once on the caller's thread and no network call is made.
 * Otherwise the call runs on OkHttp's threads, and every outcome from then on is posted back
 * through a Handler on the main looper.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.BidAdm
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The markup is fetched from the bid's adm URL (a GET whose body is the markup). The result is
 * delivered on the main thread, where the ad views are built; a failed request, an error status
 * or an empty body fails the load.
 */
class BidAdmUrl(private val url: String, private val logTag: String) : BidAdm {

    override fun getAdm(callback: (Either<AdapterLoadError, String>) -> Unit) {
        // Created before the call is enqueued, so each asynchronous outcome is posted to the main
        // thread, whichever thread getAdm was called on.
        val main = Handler(Looper.getMainLooper())
        // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP(S) URL.
        // That case calls back directly and returns, with no logging or request.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            callback(error(AdapterLoadError.RequestFailed(errorName = "invalid_adm_url", reason = e.message)))
            return
        }
        XMediatorLogger.debug(Category.prebidMobile) { "$logTag fetching adm from $url" }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback(error(AdapterLoadError.RequestFailed(errorName = "adm_url_failed", reason = e.message))) }
            }

            override fun onResponse(call: Call, response: Response) {
                val adm = try {
                    // use closes the response in every case. A non-2xx status gives null here, so
                    // it fails below with that status code; an IOException while reading the body
                    // fails above without one.
                    response.use { if (it.isSuccessful) it.body?.string() else null }
                } catch (e: IOException) {
                    main.post { callback(error(AdapterLoadError.RequestFailed(errorName = "adm_url_failed", reason = e.message))) }
                    return
                }
                main.post {
                    // Both null and blank bodies fail here with response.code. For example, a 404
                    // reports 404, and a 200 with an empty or whitespace-only body reports 200.
                    if (adm.isNullOrBlank()) {
                        callback(error(AdapterLoadError.RequestFailed(response.code, "adm_url_failed", "No adm at $url")))
                    } else {
                        callback(success(adm))
                    }
                }
            }
        })
    }

    private companion object {
        /**
         * One client for every instance, so fetches share its connection pool and threads.
         */
        val client = OkHttpClient()
    }
}
