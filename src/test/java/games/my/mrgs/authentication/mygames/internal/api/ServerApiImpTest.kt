/*
 * Calls ServerApiImp against the local server to check the session token exchange, and checks
 * ParseUtils' mapping of profile fields. The exchange fails with MRGSHttpException before the hub
 * page is visited with a login, succeeds after browse with an hour-long token, and fails with
 * SessionTokenAlreadyUsedException on reuse.
 */
package games.my.mrgs.authentication.mygames.internal.api

import games.my.mrgs.MRGS
import games.my.mrgs.features.FeatureTestSupport.browse
import games.my.mrgs.features.FeatureTestSupport.startServer
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerApiImpTest {

    @Test
    fun sessionTokenIsExchangedOnlyOnceAndOnlyAfterSignIn() {
        val server = startServer()
        val api = ServerApiImp("777", MRGSHost(server.url(), server.url()))
        try {
            runBlocking { api.checkAuthentication("s-1", server.hostAndPort(), null) }
            fail("an unconfirmed session must not give credentials")
        } catch (e: MRGSHttpException) {
            // not signed in yet
        }

        browse("${server.url()}/pub/mygamesHub.php?session_token=s-1&login=bob")
        val before = MRGS.timeUnix()
        val credentials = runBlocking { api.checkAuthentication("s-1", server.hostAndPort(), "42") }
        assertEquals("bob", credentials.user!!.nickName)
        val expires = credentials.accessToken!!.expirationDate
        // before is read ahead of the exchange, so an expiry between before + 3600 and now + 3600
        // means 3600 seconds counted from the exchange.
        assertTrue(expires >= before + 3600 && expires <= MRGS.timeUnix() + 3600)
        // A freshly signed-in user is not subscribed.
        assertEquals(false, runBlocking { api.isSubscribed(credentials.user!!.userId, "en") })

        try {
            runBlocking { api.checkAuthentication("s-1", server.hostAndPort(), null) }
            fail("a used session token must be refused")
        } catch (e: SessionTokenAlreadyUsedException) {
            // 410
        }
        server.close()
    }

    @Test
    fun profileFieldsBecomeNameGenderAndBirthDate() {
        Locale.setDefault(Locale.US)
        val full = ParseUtils.parseUser(JSONObject("""{"user_id":"7","profile_fields":{"nickname":"kit",
            "first_name":"Ann","last_name":"Lee","gender":"m","birthday":"1990-05-17"}}"""))
        assertEquals("Ann Lee", full.fullName)
        // Gender "m" maps to "male"; "f" maps to "female" below.
        assertEquals("male", full.gender)
        assertEquals("17.05.1990", full.birthDate)

        val partial = ParseUtils.parseUser(JSONObject("""{"profile_fields":{"first_name":"Ann","gender":"f",
            "birthday":"0000-00-00"}}"""))
        // Without user_id the id falls back to "-1", a lone first name gives an empty full name,
        // and the 0000-00-00 birthday gives an empty birth date.
        assertEquals("-1", partial.userId)
        assertEquals("", partial.fullName)
        assertEquals("female", partial.gender)
        assertEquals("", partial.birthDate)
    }
}
