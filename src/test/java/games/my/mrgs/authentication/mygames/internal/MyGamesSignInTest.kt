/*
 * Drives a MyGames sign-in end to end. login opens a hub page in a browser; the test fetches that
 * page over HTTPS from the local server with a login parameter added, then delivers the redirect
 * through MyGamesRedirectActivity, after which the callback receives the server's credentials. The
 * signed-in state then feeds the hub link and the subscription flow, each checked by the URL it
 * starts. A second test stores already expired credentials and checks that a listener set after
 * onAppStart still hears the external logout.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.features.FeatureTestSupport.awaitMain
import games.my.mrgs.features.FeatureTestSupport.browse
import games.my.mrgs.features.FeatureTestSupport.startServer
import games.my.mrgs.internal.MRGSHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyGamesSignInTest {

    @Test
    fun signInOnTheHubGivesTheServersCredentialsThenHubAndSubscriptionUseThem() {
        val server = startServer()
        // Points MyGamesImpl's host property at the local server before the service is started.
        System.setProperty(MyGamesImpl.HOST_PROPERTY, server.hostAndPort())
        val app = RuntimeEnvironment.getApplication()
        // Registers an activity that answers browsable VIEW intents, so login has somewhere to
        // send the page.
        installBrowser(app)
        MRGService.service(app, MRGServiceParams.init("777", "secret").apply { host = server.url() }, emptyList())
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // when login starts.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val myGames = MRGSMyGames.getInstance()

        var credentials: MRGSCredentials? = null
        var error: MRGSError? = null
        myGames.login(activity, object : MRGSLoginCallback {
            override fun onSuccess(result: MRGSCredentials) {
                credentials = result
            }

            override fun onError(e: MRGSError) {
                error = e
            }
        })
        // login starts the hub page as an activity; its data URI carries the client id and a
        // session token.
        val page = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("/pub/mygamesHub.php", page.path)
        assertEquals("777", page.getQueryParameter("client_id"))
        assertNotNull(page.getQueryParameter("session_token"))

        // The user signs in on the page, and the browser goes back to the game.
        server.setProfile("ann", JSONObject().put("first_name", "Ann").put("last_name", "Lee").put("birthday", "1990-05-17"))
        // Fetching the page with an added login parameter signs that session in on the server;
        // setProfile above gave that login its profile fields.
        browse("$page&login=ann")
        // The return goes to the redirect_uri taken from the page URL, delivered as a VIEW intent
        // to MyGamesRedirectActivity.
        returnFromBrowser(page.getQueryParameter("redirect_uri")!!)
        // The callback runs on the main looper, which awaitMain keeps idling until either field is
        // set or ten seconds pass.
        assertTrue(awaitMain { credentials != null || error != null })
        assertNull(error)
        assertEquals("ann", credentials!!.user!!.nickName)
        assertEquals("Ann Lee", credentials!!.user!!.fullName)
        // The profile's birthday 1990-05-17 comes back as day.month.year.
        assertEquals("17.05.1990", credentials!!.user!!.birthDate)
        assertEquals("mygames", credentials!!.user!!.socialId)
        assertTrue(myGames.isLoggedIn)
        // The wrapper's stored token must be the one handed to the callback.
        assertEquals(credentials!!.accessToken!!.accessToken, (myGames as MyGamesWrapper).getAccessToken()!!.accessToken)

        myGames.openHub(MRGSMyGamesHubPage.shopPage("gems"))
        // openHub starts its page from the application, so the intent is read from the app's
        // shadow, not the activity's.
        val hub = shadowOf(app).nextStartedActivity.data!!
        assertEquals(credentials!!.accessToken!!.accessToken, hub.getQueryParameter("access_token"))
        assertEquals("shop", hub.getQueryParameter("content"))
        assertEquals("gems", hub.getQueryParameter("product_id"))

        var subscribed: Boolean? = null
        // The listener is set before subscribe so the result of the browser round trip has
        // somewhere to go.
        myGames.setOnSubscriptionListener { subscribed = it }
        myGames.subscribe(activity)
        val subscription = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("/subscription/", subscription.path)
        // The confirm parameter makes the server accept the subscription, and the listener then
        // gets true.
        browse("$subscription&confirm=1")
        returnFromBrowser(subscription.getQueryParameter("redirect_uri")!!)
        assertTrue(awaitMain { subscribed != null })
        assertTrue(subscribed!!)

        myGames.logout()
        assertFalse(myGames.isLoggedIn)
        server.close()
    }

    @Test
    fun sessionExpiredByTheNextStartIsHeardByTheListenerSetAfterIt() {
        val app = RuntimeEnvironment.getApplication()
        // An expirationDate of 1 is long past, so the next onAppStart finds the session expired;
        // commit writes the value synchronously before MyGamesImpl reads it.
        app.getSharedPreferences("games.my.mrgs.auth.mygames", Context.MODE_PRIVATE).edit()
            .putString("credentials", """{"userId":"100000","accessToken":"old","expirationDate":1}""").commit()
        val myGames = MyGamesImpl(app, "777", MRGSHost("https://account.example", "https://account.example"))
        myGames.onAppStart()

        val heard = mutableListOf<String>()
        // The assertion follows with no waiting, so the pending logout is delivered as soon as the
        // listener is set.
        myGames.setOnExternalLogoutListener { heard += it }
        assertEquals(listOf("mygames"), heard)
        assertFalse(myGames.isLoggedIn)
    }

    /**
     * Recreates the browser's return: a VIEW intent for the redirect URI, aimed explicitly at
     * MyGamesRedirectActivity and taken through create.
     */
    private fun returnFromBrowser(redirect: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
        intent.setClass(RuntimeEnvironment.getApplication(), MyGamesRedirectActivity::class.java)
        Robolectric.buildActivity(MyGamesRedirectActivity::class.java, intent).create()
    }

    private fun installBrowser(app: Application) {
        // A browsable http VIEW intent; the package manager shadow resolves it to the activity
        // info built below.
        val browser = Intent(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.browser"
                name = "org.example.browser.Main"
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(browser, info)
    }
}
