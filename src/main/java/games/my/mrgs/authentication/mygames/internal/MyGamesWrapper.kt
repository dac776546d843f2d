package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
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
 * Forwards the MRGSMyGames API to a replaceable delegate, so callers keep one instance while the
 * implementation behind it changes. Calls go to MyGamesFake until setBase installs another
 * delegate. After that, every override reaches the new one. Members outside the base API (getHost,
 * setLocalisationEnabled, the no-argument getAccessToken, onAppStart) work only when the delegate
 * is a MyGamesImpl. Otherwise they return an empty or null result, or do nothing. This makes the
 * order of setBase relative to these calls matter.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesWrapper : MRGSMyGames() {
    /**
     * This is the delegate before setBase runs, so early calls never meet an uninitialised field.
     */
    private var base: MRGSMyGames = MyGamesFake()

    /**
     * Replacing the delegate does not move listeners or settings passed to the previous one. Only
     * calls made after this go to the new base.
     */
    fun setBase(base: MRGSMyGames) {
        this.base = base
    }

    fun getHost(): String {
        // The mutable property is copied to a local so that the is-check can smart-cast it and the
        // delegate cannot change between the check and the call.
        val base = this.base
        return if (base is MyGamesImpl) {
            base.getHost()
        } else ""
    }

    fun setLocalisationEnabled(enabled: Boolean) {
        val base = this.base
        // With any other delegate the flag is dropped, not stored for later.
        if (base is MyGamesImpl) {
            base.setLocalisationEnabled(enabled)
        }
    }

    override fun setOnSubscriptionListener(listener: MRGSMyGames.OnSubscriptionListener?) {
        base.setOnSubscriptionListener(listener)
    }

    override fun getSocialId(): String = base.socialId

    override fun login(callback: MRGSLoginCallback) {
        base.login(callback)
    }

    override fun login(
            scopes: MutableList<String>?,
            callback: MRGSLoginCallback
    ) {
        base.login(scopes, callback)
    }

    override fun login(
            activity: Activity,
            callback: MRGSLoginCallback
    ) {
        base.login(activity, callback)
    }

    override fun login(
            activity: Activity,
            scopes: List<String>?,
            callback: MRGSLoginCallback
    ) {
        base.login(activity, scopes, callback)
    }

    override fun logout() {
        base.logout()
    }

    override fun isLoggedIn(): Boolean = base.isLoggedIn

    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isLoggedIn(callback)
    }

    /**
     * This synchronous read exists only on MyGamesImpl. With any other delegate it returns null,
     * so callers must handle a missing token.
     */
    fun getAccessToken(): MRGSAccessToken? {
        val base = this.base
        return if (base is MyGamesImpl) {
            base.getAccessToken()
        } else null
    }

    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken?, MRGSError?>) {
        base.getAccessToken(callback)
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        base.getCurrentUser(callback)
    }

    override fun getUserAvatar(
            user: MRGSUser,
            callback: MRGSAvatarCallback
    ) {
        base.getUserAvatar(user, callback)
    }

    override fun getUserAvatar(
            user: MRGSUser,
            width: Int,
            height: Int,
            callback: MRGSAvatarCallback
    ) {
        base.getUserAvatar(user, width, height, callback)
    }

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        base.setOnExternalLogoutListener(listener)
    }

    override fun setHideBrandOccurrences(hide: Boolean) {
        base.setHideBrandOccurrences(hide)
    }

    override fun shouldHideBrandOccurrences(): Boolean = base.shouldHideBrandOccurrences()

    override fun setPrimaryNetwork(network: String?) {
        base.setPrimaryNetwork(network)
    }

    override fun setExcludedNetworks(networks: MutableList<String>?) {
        base.setExcludedNetworks(networks)
    }

    override fun setIgnoreCachedSession(ignore: Boolean) {
        base.setIgnoreCachedSession(ignore)
    }

    override fun shouldIgnoreCachedSession(): Boolean = base.shouldIgnoreCachedSession()

    override fun subscribe(activity: Activity) {
        base.subscribe(activity)
    }

    override fun subscribe(
            activity: Activity,
            error: Consumer<MRGSError?>?
    ) {
        base.subscribe(activity, error)
    }

    override fun subscribe(activity: Activity, subscriptionId: String?) {
        base.subscribe(activity, subscriptionId)
    }

    override fun subscribe(
            activity: Activity,
            subscriptionId: String?,
            error: Consumer<MRGSError?>?
    ) {
        base.subscribe(activity, subscriptionId, error)
    }

    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isSubscribed(callback)
    }

    override fun openHub() {
        base.openHub()
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        base.openHub(page)
    }

    /**
     * Only a MyGamesImpl delegate gets this start-up notice. If setBase has not installed one by
     * then, the notice is lost.
     */
    fun onAppStart() {
        val base = this.base
        if (base is MyGamesImpl) {
            base.onAppStart()
        }
    }
}
