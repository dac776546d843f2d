/*
 * Signs the user in to MyGames through a browser and keeps the credentials that come back. A login
 * makes a random session token and opens the hub page with that token and a redirect URI. It
 * stores the token with its start time and launches a main-thread coroutine that asks the server
 * up to CHECK_SESSION_TOKEN_LIMIT_ATTEMPT times. Between tries it waits
 * CHECK_SESSION_TOKEN_INTERVAL seconds, unless a redirect wakes it early through the checkNow
 * channel. Confirmed credentials are saved as JSON in private preferences and read back at
 * construction. Every read goes through validCredentials, which treats an expired session as
 * absent.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.RestrictTo
import androidx.browser.customtabs.CustomTabsIntent
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.AuthUser
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.authentication.internal.utils.CustomTabsUtils
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.ServerApiImp
import games.my.mrgs.authentication.mygames.internal.api.SessionTokenAlreadyUsedException
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Network name given to stored users and tokens, and passed to the external-logout listener.
 */
private const val SOCIAL_ID = "mygames"
/**
 * Private preferences file holding the stored credentials and the pending session token with its
 * start time.
 */
private const val PREFS = "games.my.mrgs.auth.mygames"
private const val KEY_CREDENTIALS = "credentials"
private const val KEY_SESSION_TOKEN_TIME = "session_token_time"
private const val REDIRECT_PATH = "mygames"

/**
 * MyGames sign-in: the hub page opens in a browser with a new session token, and the MRGS server
 * is asked every CHECK_SESSION_TOKEN_INTERVAL seconds (or at once when the browser returns to
 * the app) whether the user signed in with it; the credentials it then gives are kept until
 * logout or expiry.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesImpl internal constructor(
    context: Context,
    private val projectId: String,
    private val serverApi: ServerApi,
) : MRGSMyGames() {

    /**
     * Builds the real server client from the project id and host.
     */
    constructor(context: Context, projectId: String, host: MRGSHost) : this(context, projectId, ServerApiImp(projectId, host))

    companion object {
        /**
         * System property naming the account host (hub and subscription pages), e.g.
         * "127.0.0.1:8443"; DEFAULT_HOST when unset.
         */
        const val HOST_PROPERTY = "mrgs.mygames.host"

        // Error codes carried in MRGSError. MyGamesFake also uses ERROR_NOT_INITIALIZED.
        const val ERROR_NOT_INITIALIZED = 1
        const val ERROR_NOT_LOGGED_IN = 2
        const val ERROR_NO_BROWSER = 3
        const val ERROR_SESSION = 4
        const val ERROR_SERVER = 5

        // The last instance constructed; onRedirect forwards to it. Volatile so a write on one
        // thread is seen by reads on others.
        @Volatile
        private var current: MyGamesImpl? = null

        /**
         * The browser came back to the app through the redirect URI.
         */
        internal fun onRedirect() {
            // Does nothing if no instance has been built yet.
            current?.onReturnFromBrowser()
        }
    }

    /**
     * The application context is kept when there is one, so an Activity passed in is not held by
     * this long-lived object.
     */
    private val appContext: Context = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * On the main dispatcher, the polling loop and its callbacks run on the main thread.
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Conflated, so several redirects that arrive before the loop next waits collapse into one
     * wake-up. trySend never suspends.
     */
    private val checkNow = Channel<Unit>(Channel.CONFLATED)

    @Volatile
    private var credentials: MRGSCredentials? = restoreCredentials()
    /**
     * At most one session check runs at a time, because startSessionCheck cancels this job before
     * launching a new one.
     */
    private var loginJob: Job? = null
    /**
     * The callback of the login that is waiting. finishLogin clears it, so it is answered once.
     */
    private var loginCallback: MRGSLoginCallback? = null
    /**
     * Set once the subscription page has opened. The next return from the browser then checks the
     * subscription once.
     */
    private var subscriptionPending = false
    private var subscriptionListener: OnSubscriptionListener? = null
    private var externalLogoutListener: MRGSAuthentication.OnExternalLogoutListener? = null
    /**
     * Set when an expired session was dropped before any listener existed. It is cleared when a
     * listener hears the notice.
     */
    private var externalLogoutPending = false
    private var hideBrandOccurrences = false
    private var ignoreCachedSession = false
    private var primaryNetwork: String? = null
    private var excludedNetworks: List<String>? = null
    private var localisationEnabled = true

    init {
        // Makes this instance the one that redirects reach.
        current = this
    }

    /**
     * An empty property counts as unset.
     */
    fun getHost(): String = System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotEmpty() } ?: MyGamesDefines.DEFAULT_HOST

    fun setLocalisationEnabled(enabled: Boolean) {
        localisationEnabled = enabled
    }

    fun getAccessToken(): MRGSAccessToken? = validCredentials()?.accessToken

    /**
     * Drops a session that expired while the app was away (the external-logout listener hears it,
     * once one is set) and resumes the check of a session token that the browser may have
     * confirmed meanwhile.
     */
    fun onAppStart() {
        // Checking stored first tells an expired session from no session at all, so only a real
        // drop is reported.
        val stored = credentials
        if (stored != null && validCredentials() == null) {
            logout()
            // logout runs first; then setOnExternalLogoutListener, called with the current
            // listener, delivers the notice at once, or keeps it pending while no listener is set.
            externalLogoutPending = true
            setOnExternalLogoutListener(externalLogoutListener)
        }
        val token = prefs.getString(MyGamesDefines.KEY_SESSION_TOKEN, null)
        val age = MRGS.timeUnix() - prefs.getLong(KEY_SESSION_TOKEN_TIME, 0)
        // The check resumes only when there is no session and the token is still young. For
        // example, with a lifetime of 600, a token stored 100 time units ago is checked again. Any
        // other stored token is removed.
        if (credentials == null && token != null && age < MyGamesDefines.SESSION_TOKEN_LIFETIME) {
            startSessionCheck(token)
        } else if (token != null) {
            clearSessionToken()
        }
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {
        subscriptionListener = listener
    }

    override fun getSocialId(): String = SOCIAL_ID

    override fun login(callback: MRGSLoginCallback) = startLogin(null, null, callback)

    override fun login(scopes: MutableList<String>?, callback: MRGSLoginCallback) = startLogin(null, scopes, callback)

    override fun login(activity: Activity, callback: MRGSLoginCallback) = startLogin(activity, null, callback)

    override fun login(activity: Activity, scopes: MutableList<String>?, callback: MRGSLoginCallback) = startLogin(activity, scopes, callback)

    private fun startLogin(activity: Activity?, scopes: List<String>?, callback: MRGSLoginCallback) {
        val cached = validCredentials()
        // A live cached session answers at once, unless ignoreCachedSession forces a new browser
        // sign-in.
        if (cached != null && !ignoreCachedSession) {
            callback.onSuccess(cached)
            return
        }
        // A fresh random token for each attempt ties this browser sign-in to the server check.
        val sessionToken = UUID.randomUUID().toString()
        val url = hubUrl(null, sessionToken, scopes)
        // Nothing is stored when no browser opens, so a failed launch leaves no pending token
        // behind.
        if (!openBrowser(activity, url)) {
            callback.onError(MRGSError(ERROR_NO_BROWSER, "No browser to sign in with"))
            return
        }
        // The token and its start time are saved so that onAppStart can resume the check if the
        // process dies while the browser is open.
        prefs.edit()
            .putString(MyGamesDefines.KEY_SESSION_TOKEN, sessionToken)
            .putLong(KEY_SESSION_TOKEN_TIME, MRGS.timeUnix().toLong())
            .apply()
        // A login that is still waiting is failed before it is replaced, so the replaced callback
        // still gets an answer.
        loginCallback?.onError(MRGSError(ERROR_SESSION, "A new login replaced this one"))
        loginCallback = callback
        startSessionCheck(sessionToken)
    }

    private fun startSessionCheck(sessionToken: String) {
        // Cancelling the previous loop means only the newest token is polled.
        loginJob?.cancel()
        loginJob = scope.launch {
            // Each attempt asks once and then waits up to the interval. For example, a limit of 30
            // with an interval of 10 seconds times out after about five minutes.
            repeat(MyGamesDefines.CHECK_SESSION_TOKEN_LIMIT_ATTEMPT) {
                try {
                    // Sends the in-game user id too. Any exception other than the two caught below
                    // means "not confirmed yet", and the loop goes on.
                    val result = serverApi.checkAuthentication(sessionToken, getHost(), MRGSUsers.getInstance().currentUserId)
                    clearSessionToken()
                    storeCredentials(result)
                    finishLogin(result, null)
                    return@launch
                } catch (e: CancellationException) {
                    throw e
                } catch (e: SessionTokenAlreadyUsedException) {
                    clearSessionToken()
                    finishLogin(null, MRGSError(ERROR_SESSION, "Session token already used: ${e.message}"))
                    return@launch
                } catch (e: Exception) {
                    MRGSLog.d("${MyGamesDefines.TAG} session is not confirmed yet: ${e.message}")
                }
                // Waits for the interval or a redirect signal, whichever comes first. On timeout
                // this returns null and the next attempt starts.
                withTimeoutOrNull(MyGamesDefines.CHECK_SESSION_TOKEN_INTERVAL * 1000L) { checkNow.receive() }
            }
            // Every attempt has been spent without confirmation.
            clearSessionToken()
            finishLogin(null, MRGSError(ERROR_SESSION, "Sign-in was not confirmed in time"))
        }
    }

    private fun finishLogin(result: MRGSCredentials?, error: MRGSError?) {
        // When no login is waiting, as in a resumed check or one started by openHub, the result is
        // only stored.
        val callback = loginCallback ?: return
        loginCallback = null
        // Every caller that passes a null result also passes a non-null error.
        if (result != null) callback.onSuccess(result) else callback.onError(error!!)
    }

    private fun onReturnFromBrowser() {
        // Makes the session check ask the server now instead of after the interval. If nothing is
        // waiting, the signal stays until the next receive.
        checkNow.trySend(Unit)
        if (subscriptionPending) {
            subscriptionPending = false
            // A null answer counts as not subscribed.
            isSubscribed { subscribed, _ -> subscriptionListener?.onSubscriptionChanged(subscribed == true) }
        }
    }

    /**
     * Only the credentials are removed; a session check that is running keeps going.
     */
    override fun logout() {
        credentials = null
        prefs.edit().remove(KEY_CREDENTIALS).apply()
    }

    override fun isLoggedIn(): Boolean = validCredentials() != null

    /**
     * Never passes an error.
     */
    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError>) = callback.accept(isLoggedIn(), null)

    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken, MRGSError>) {
        val token = getAccessToken()
        if (token != null) callback.accept(token, null) else callback.accept(null, notLoggedIn())
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        val user = validCredentials()?.user
        if (user != null) callback.onSuccess(user) else callback.onError(notLoggedIn())
    }

    override fun getUserAvatar(user: MRGSUser, callback: MRGSAvatarCallback) {
        // The MyGames profile the server gives carries no picture.
        callback.onError(MRGSError(ERROR_SERVER, "MyGames profiles have no avatar"))
    }

    /**
     * The size is ignored.
     */
    override fun getUserAvatar(user: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) = getUserAvatar(user, callback)

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        externalLogoutListener = listener
        // A pending notice goes once, to the first non-null listener.
        if (listener != null && externalLogoutPending) {
            externalLogoutPending = false
            listener.onExternalLogout(SOCIAL_ID)
        }
    }

    override fun setHideBrandOccurrences(hide: Boolean) {
        hideBrandOccurrences = hide
    }

    override fun shouldHideBrandOccurrences(): Boolean = hideBrandOccurrences

    override fun setPrimaryNetwork(network: String?) {
        primaryNetwork = network
    }

    override fun setExcludedNetworks(networks: MutableList<String>?) {
        // Copied, so later changes to the caller's list do not reach the URL.
        excludedNetworks = networks?.toList()
    }

    override fun setIgnoreCachedSession(ignore: Boolean) {
        ignoreCachedSession = ignore
    }

    override fun shouldIgnoreCachedSession(): Boolean = ignoreCachedSession

    override fun subscribe(activity: Activity) = subscribe(activity, null, null)

    override fun subscribe(activity: Activity, error: Consumer<MRGSError>?) = subscribe(activity, null, error)

    override fun subscribe(activity: Activity, subscriptionId: String?) = subscribe(activity, subscriptionId, null)

    override fun subscribe(activity: Activity, subscriptionId: String?, error: Consumer<MRGSError>?) {
        val current = validCredentials()
        if (current == null) {
            error?.accept(notLoggedIn())
            return
        }
        val builder = Uri.parse("https://${getHost()}${MyGamesDefines.PATH_SUBSCRIPTION}").buildUpon()
        // Adds the client id, access token, in-game id and language, but no session token.
        accountParams(current, null).forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        subscriptionId?.let { builder.appendQueryParameter("subscription_id", it) }
        builder.appendQueryParameter("redirect_uri", redirectUri())
        if (openBrowser(activity, builder.build().toString())) {
            // onReturnFromBrowser checks the subscription on the next return.
            subscriptionPending = true
        } else {
            error?.accept(MRGSError(ERROR_NO_BROWSER, "No browser to open the subscription page"))
        }
    }

    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError>) {
        // The user id is read now, so a later logout does not change which user is asked.
        val userId = validCredentials()?.user?.userId
        if (userId == null) {
            callback.accept(false, notLoggedIn())
            return
        }
        // The callback runs later, on the main thread.
        scope.launch {
            try {
                callback.accept(serverApi.isSubscribed(userId, language()), null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A server failure reports false, with ERROR_SERVER and the exception's message.
                callback.accept(false, MRGSError(ERROR_SERVER, e.message ?: e.toString()))
            }
        }
    }

    override fun openHub() = openHub(null)

    /**
     * Signed in, the hub gets the access token; otherwise it gets a session token and may sign
     * the user in, which the session check then picks up.
     */
    override fun openHub(page: MRGSMyGamesHubPage?) {
        if (validCredentials() != null) {
            // The result of openBrowser is ignored here, and no token is stored.
            openBrowser(null, hubUrl(page, null, null))
            return
        }
        val sessionToken = UUID.randomUUID().toString()
        // As in startLogin, the token is saved only if a browser opened. No login callback is set,
        // so a confirmed sign-in is only stored.
        if (openBrowser(null, hubUrl(page, sessionToken, null))) {
            prefs.edit()
                .putString(MyGamesDefines.KEY_SESSION_TOKEN, sessionToken)
                .putLong(KEY_SESSION_TOKEN_TIME, MRGS.timeUnix().toLong())
                .apply()
            startSessionCheck(sessionToken)
        }
    }

    private fun hubUrl(page: MRGSMyGamesHubPage?, sessionToken: String?, scopes: List<String>?): String {
        val builder = Uri.parse("https://${getHost()}/${MyGamesDefines.PATH_HUB}").buildUpon()
        // The credentials come from validCredentials, so an expired access token is left out.
        accountParams(validCredentials(), sessionToken).forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        // Page parameters come from retrieveParams, and each value is turned into a string.
        page?.let { retrieveParams(it) }?.forEach { (key, value) -> builder.appendQueryParameter(key, value.toString()) }
        // Sign-in options are added only when a session token is sent, which happens when the user
        // is not signed in.
        if (sessionToken != null) {
            builder.appendQueryParameter("redirect_uri", redirectUri())
            // For example, scopes ["email", "profile"] become one scope parameter joined with a
            // comma, which the builder encodes. An empty list adds nothing.
            scopes?.takeIf { it.isNotEmpty() }?.let { builder.appendQueryParameter("scope", it.joinToString(",")) }
            primaryNetwork?.let { builder.appendQueryParameter("primary_network", it) }
            excludedNetworks?.takeIf { it.isNotEmpty() }?.let { builder.appendQueryParameter("excluded_networks", it.joinToString(",")) }
            if (hideBrandOccurrences) builder.appendQueryParameter("hide_brand", "1")
        }
        return builder.build().toString()
    }

    private fun accountParams(current: MRGSCredentials?, sessionToken: String?): List<Pair<String, String>> = buildList {
        add(MyGamesDefines.J_CLIENT_ID to projectId)
        current?.accessToken?.let { add(MyGamesDefines.J_ACCESS_TOKEN to it.accessToken) }
        MRGSUsers.getInstance().currentUserId?.let { add(MyGamesDefines.J_IN_GAME_ID to it) }
        if (localisationEnabled) add(MyGamesDefines.J_LANG to language())
        sessionToken?.let { add(MyGamesDefines.J_SESSION_TOKEN to it) }
    }

    private fun redirectUri(): String = "${customRedirectScheme()}://$REDIRECT_PATH"

    /**
     * The language code of the default locale with no region, for example "en".
     */
    private fun language(): String = Locale.getDefault().language

    private fun openBrowser(activity: Activity?, url: String): Boolean {
        val context: Context = activity ?: appContext
        // With no usable browser package, this fails without trying.
        val browser = CustomTabsUtils.getPackage(context) ?: return false
        // When the user must choose, a plain VIEW intent lets the system ask. Otherwise a Custom
        // Tab is pinned to the chosen package.
        val intent = if (browser == CustomTabsUtils.BROWSER_SYSTEM_CHOICE) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else {
            CustomTabsIntent.Builder().build().intent.apply {
                setPackage(browser)
                data = Uri.parse(url)
            }
        }
        // Starting an activity from a non-activity context requires a new task.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            MRGSLog.error("${MyGamesDefines.TAG} couldn't open $url", e)
            false
        }
    }

    private fun notLoggedIn() = MRGSError(ERROR_NOT_LOGGED_IN, "User is not logged in MyGames")

    private fun validCredentials(): MRGSCredentials? {
        val current = credentials ?: return null
        // Credentials with no token or no expiration count as signed out.
        val expires = current.accessToken?.expirationDate ?: return null
        // The expiration must be later than now. For example, a session that expires at 1000 is
        // already invalid at time 1000.
        return current.takeIf { expires > MRGS.timeUnix() }
    }

    private fun clearSessionToken() {
        prefs.edit().remove(MyGamesDefines.KEY_SESSION_TOKEN).remove(KEY_SESSION_TOKEN_TIME).apply()
    }

    private fun storeCredentials(result: MRGSCredentials) {
        credentials = result
        val user = result.user
        val token = result.accessToken
        val json = JSONObject().apply {
            put("userId", user?.userId)
            put("nickName", user?.nickName)
            put("firstName", user?.firstName)
            put("lastName", user?.lastName)
            put("fullName", user?.fullName)
            put("gender", user?.gender)
            put("birthDate", user?.birthDate)
            put("accessToken", token?.accessToken)
            put("tokenSecret", token?.tokenSecret)
            // A missing expiration is stored as 0, which validCredentials treats as expired.
            put("expirationDate", token?.expirationDate ?: 0)
        }
        // apply writes asynchronously. The in-memory credentials were already set above, so reads
        // see them at once.
        prefs.edit().putString(KEY_CREDENTIALS, json.toString()).apply()
    }

    private fun restoreCredentials(): MRGSCredentials? = try {
        prefs.getString(KEY_CREDENTIALS, null)?.let { JSONObject(it) }?.let { json ->
            Credentials(SOCIAL_ID).apply {
                // userId and accessToken are required: getString throws when they are absent, and
                // the whole read then yields null. The other fields fall back to optString's empty
                // string.
                user = AuthUser.builder(json.getString("userId"), SOCIAL_ID)
                    .withNickName(json.optString("nickName"))
                    .withFirstName(json.optString("firstName"))
                    .withLastName(json.optString("lastName"))
                    .withFullName(json.optString("fullName"))
                    .withGender(json.optString("gender"))
                    .withBirthDate(json.optString("birthDate"))
                    .build()
                accessToken = AuthToken.builder(SOCIAL_ID)
                    .withAccessToken(json.getString("accessToken"))
                    .withTokenSecret(json.optString("tokenSecret"))
                    .withExpirationDate(json.optLong("expirationDate"))
                    .build()
            }
        }
    } catch (e: Exception) {
        // Unreadable JSON is logged and treated as no session. The stored entry stays in place.
        MRGSLog.error("${MyGamesDefines.TAG} couldn't read the stored session", e)
        null
    }
}
