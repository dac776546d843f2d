/*
 * Answers every MRGSMyGames call as if the module had not been started. Each method that takes a
 * callback hands it an error with code ERROR_NOT_INITIALIZED, and the getters return false or an
 * empty social id. The setters drop their arguments. Every method that builds that error also
 * writes it to the log, so a subscribe or openHub call with no callback still leaves a trace.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * Stands in until MRGService is started: callbacks get an error, getters give false or "".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesFake : MRGSMyGames() {

    /**
     * A fresh error is logged and built on each call. Its code comes from MyGamesImpl, so callers
     * see the same value as the real implementation uses for this case.
     */
    private fun notInitialized(): MRGSError {
        MRGSLog.error("${MyGamesDefines.TAG} is not initialized, start MRGService first")
        return MRGSError(MyGamesImpl.ERROR_NOT_INITIALIZED, "MRGSMyGames is not initialized, start MRGService first")
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {}

    override fun getSocialId(): String = ""

    override fun login(callback: MRGSLoginCallback) = callback.onError(notInitialized())

    override fun login(scopes: MutableList<String>?, callback: MRGSLoginCallback) = callback.onError(notInitialized())

    override fun login(activity: Activity, callback: MRGSLoginCallback) = callback.onError(notInitialized())

    override fun login(activity: Activity, scopes: MutableList<String>?, callback: MRGSLoginCallback) = callback.onError(notInitialized())

    override fun logout() {}

    override fun isLoggedIn(): Boolean = false

    /**
     * Reports false together with the error, so a caller can tell "not started" from "signed out".
     */
    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError>) = callback.accept(false, notInitialized())

    /**
     * The token argument is null whenever the error is set.
     */
    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken, MRGSError>) = callback.accept(null, notInitialized())

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) = callback.onError(notInitialized())

    override fun getUserAvatar(user: MRGSUser, callback: MRGSAvatarCallback) = callback.onError(notInitialized())

    override fun getUserAvatar(user: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) = callback.onError(notInitialized())

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {}

    override fun setHideBrandOccurrences(hide: Boolean) {}

    override fun shouldHideBrandOccurrences(): Boolean = false

    override fun setPrimaryNetwork(network: String?) {}

    override fun setExcludedNetworks(networks: MutableList<String>?) {}

    override fun setIgnoreCachedSession(ignore: Boolean) {}

    override fun shouldIgnoreCachedSession(): Boolean = false

    override fun subscribe(activity: Activity) {
        notInitialized()
    }

    /**
     * The error consumer is optional; when it is null, the failure reaches only the log.
     */
    override fun subscribe(activity: Activity, error: Consumer<MRGSError>?) {
        val e = notInitialized()
        error?.accept(e)
    }

    override fun subscribe(activity: Activity, subscriptionId: String?) {
        notInitialized()
    }

    override fun subscribe(activity: Activity, subscriptionId: String?, error: Consumer<MRGSError>?) {
        val e = notInitialized()
        error?.accept(e)
    }

    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError>) = callback.accept(false, notInitialized())

    override fun openHub() {
        notInitialized()
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        notInitialized()
    }
}
