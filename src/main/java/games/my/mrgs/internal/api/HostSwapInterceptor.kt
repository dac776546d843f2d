/*
 * Rewrites outgoing requests to target the host a HostProvider currently picks, and reports failed
 * network calls back to it. intercept chooses the substitute host and rebuilds the URL. proceed
 * then forwards the request and, on IOException, notifies the provider before rethrowing.
 */
package games.my.mrgs.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import java.io.IOException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HostSwapInterceptor(
    val provider: HostProvider = HostProvider.getInstance()
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): HttpResponse {
        val checkedChain = chain ?: throw NullPointerException("Chain is null")
        val request = checkedChain.request()
        // A disabled provider means no rewriting, and failures are not reported to it.
        if (!provider.isEnabled) return checkedChain.proceed(checkedChain.request())

        val requestHost = request.url.host
        val fallbackHost = provider.currentHost
        val fallbackApiHost = provider.currentApiHost

        // Requests to any host other than the provider's current ones are redirected to them.
        val shouldSwap = requestHost != fallbackHost && requestHost != fallbackApiHost
        if (!shouldSwap) return proceed(checkedChain, request)

        val swappedHost = when {
            // Hosts that ApiUtils.isApiHost recognises get the provider's API host; every other
            // host gets its general host.
            ApiUtils.isApiHost(requestHost) -> fallbackApiHost
            else -> fallbackHost
        }
        val replacedUrl = try {
            // encodedAuthority replaces the whole authority, so a port or user info is dropped
            // while scheme, path and query stay.
            Uri.parse(request.url().toString())
                .buildUpon()
                .encodedAuthority(swappedHost)
                .build()
                .toString()
        } catch (exception: Exception) {
            MRGSLog.error("HostSwap couldn't change host $requestHost to $swappedHost")
            return proceed(checkedChain, request)
        }
        val replacedRequest = request.newBuilder()
            .url(replacedUrl)
            .build()
        return proceed(checkedChain, replacedRequest)
    }

    private fun proceed(chain: Interceptor.Chain, request: HttpRequest): HttpResponse {
        var isOkResponse = false
        try {
            return chain.proceed(request).also { isOkResponse = true }
        } catch (exception: IOException) {
            // The provider receives the URL actually sent, possibly with the swapped host, and the
            // caller still gets the exception.
            if (!isOkResponse) provider.onHandle(request.url.toString(), exception)
            throw exception
        }
    }
}
