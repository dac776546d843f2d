package games.my.mrgs.support.internal.centrifugo

import android.content.Context
import android.content.IntentFilter
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.features.FeatureTestSupport.awaitMain
import games.my.mrgs.features.FeatureTestSupport.startServer
import games.my.mrgs.features.MrgsFeaturesServer
import games.my.mrgs.support.internal.api.Callback
import games.my.mrgs.support.internal.api.MRGSSupportApi
import games.my.mrgs.support.internal.api.Response
import games.my.mrgs.support.internal.api.SupportHost
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.data.UnreadMessages
import games.my.mrgs.support.internal.api.requests.AuthRequest
import games.my.mrgs.support.internal.api.requests.UnreadMessagesRequest
import games.my.mrgs.support.internal.common.StartDownloadFileReceiver
import java.io.IOException
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupportLiveEventsTest {

    private lateinit var server: MrgsFeaturesServer
    private lateinit var supportHost: SupportHost
    private val project = "777"
    private val user = "u1"
    private val channel = "support:user#777_u1"

    @Before
    fun setUp() {
        server = startServer()
        supportHost = SupportHost(server.hostAndPort())
        MRGService.service(RuntimeEnvironment.getApplication(), MRGServiceParams.init(project, "secret").apply { host = server.url() }, emptyList())
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun authTokensOpenTheLiveChannelThatCarriesAgentReplies() {
        val auth = authenticate(user)
        assertTrue(auth.code.isNotEmpty())
        val tokens = auth.token!!
        assertEquals(0, unread().unread)
        assertTrue(unread().hasUser)

        val events = CopyOnWriteArrayList<CentrifugeEvent>()
        val closed = CopyOnWriteArrayList<Unit>()
        val centrifuge = Centrifuge(URI(supportHost.connectionWebsocket()), tokens, MRGSSupportApi(supportHost))
        val reasons = CopyOnWriteArrayList<Centrifuge.DisconnectReason>()
        centrifuge.onDisconnected = { reasons += it }
        centrifuge.onConnected = { client -> centrifuge.subscribe(client, channel, listener(events, closed)) }
        assertTrue(centrifuge.connect())
        assertTrue(awaitMain { server.hasSubscriber(channel) })

        server.agentReply(project, user, "Hello")
        assertTrue(awaitMain { events.isNotEmpty() })
        assertEquals(channel, events[0].channelName)
        assertEquals("new_message", events[0].event)
        assertEquals("Hello", events[0].payload!!.getString("text"))
        assertEquals(1, unread().unread)

        // A payload above 65535 bytes comes with a 64-bit length.
        val long = "x".repeat(70000)
        server.agentReply(project, user, long)
        assertTrue(awaitMain { events.size == 2 })
        assertEquals(long, events[1].payload!!.getString("text"))

        // A ping followed at once by 30 replies: the pong carries the ping's payload, the replies come in order.
        val texts = (1..30).map { "reply $it" }
        server.ping(project, user, "pingNo1!")
        texts.forEach { server.agentReply(project, user, it) }
        assertTrue(awaitMain { events.size == 32 && server.pongs().isNotEmpty() })
        assertEquals(listOf("pingNo1!"), server.pongs())
        assertEquals(texts, events.drop(2).map { it.payload!!.getString("text") })

        centrifuge.release()
        assertTrue(Centrifuge.DisconnectReason.RELEASE in reasons)
        assertEquals(1, closed.size)
    }

    @Test
    fun expiredTokensEndTheSessionAsExpired() {
        val tokens = authenticate(user).token!!
        server.expireSupportTokens(project, user)
        val refused = Centrifuge(URI(supportHost.connectionWebsocket()), tokens, MRGSSupportApi(supportHost))
        val reasons = CopyOnWriteArrayList<Centrifuge.DisconnectReason>()
        refused.onDisconnected = { reasons += it }
        refused.connect()
        assertTrue(awaitMain { Centrifuge.DisconnectReason.EXPIRED in reasons })
        refused.release()

        // Accepted first, then closed by the server with 3005.
        val fresh = authenticate(user).token!!
        val centrifuge = Centrifuge(URI(supportHost.connectionWebsocket()), fresh, MRGSSupportApi(supportHost))
        val later = CopyOnWriteArrayList<Centrifuge.DisconnectReason>()
        var client: String? = null
        centrifuge.onConnected = { client = it }
        centrifuge.onDisconnected = { later += it }
        centrifuge.connect()
        assertTrue(awaitMain { client != null })
        server.closeExpired(project, user)
        assertTrue(awaitMain { later.isNotEmpty() })
        assertEquals(listOf(Centrifuge.DisconnectReason.EXPIRED), later)
        centrifuge.release()
    }

    @Test
    fun subscribingWithoutConnectionOrWithBadArgumentsClosesTheListener() {
        val tokens = authenticate(user).token!!
        val centrifuge = Centrifuge(URI(supportHost.connectionWebsocket()), tokens, MRGSSupportApi(supportHost))
        val errors = CopyOnWriteArrayList<Throwable>()
        val closed = CopyOnWriteArrayList<Unit>()
        val listener = object : OnChannelResponseListener {
            override fun onEvent(event: CentrifugeEvent) = Unit
            override fun onError(error: Throwable) {
                errors += error
            }

            override fun onClosed() {
                closed += Unit
            }
        }
        centrifuge.subscribe("client", channel, listener)
        centrifuge.subscribe("", channel, listener)
        assertTrue(errors[0] is IllegalStateException)
        assertTrue(errors[1] is IllegalArgumentException)
        assertEquals(2, closed.size)
        centrifuge.release()
    }

    @Test
    fun refusedAuthIsAFailureAndDownloadStartsAreRelayed() {
        var failure: Throwable? = null
        AuthRequest.newRequest(project, "").enqueue(object : Callback<Auth> {
            override fun onResponse(response: Response<Auth>) = Unit
            override fun onFailure(error: Throwable) {
                failure = error
            }
        })
        assertTrue(awaitMain { failure != null })
        assertTrue(failure is IOException)

        val app = RuntimeEnvironment.getApplication()
        val started = CopyOnWriteArrayList<String>()
        app.registerReceiver(
            StartDownloadFileReceiver { started += it },
            IntentFilter(StartDownloadFileReceiver.ACTION_DOWNLOAD_START),
            Context.RECEIVER_NOT_EXPORTED
        )
        StartDownloadFileReceiver.sendEvent(app, "file-9")
        assertTrue(awaitMain(2000) { started.isNotEmpty() })
        assertEquals(listOf("file-9"), started)
    }

    private fun authenticate(userId: String): Auth {
        var auth: Auth? = null
        var failure: Throwable? = null
        AuthRequest.newRequest(project, userId).apply {
            setLanguage("en")
            setTheme("dark")
        }.enqueue(object : Callback<Auth> {
            override fun onResponse(response: Response<Auth>) {
                auth = response.body()
            }

            override fun onFailure(error: Throwable) {
                failure = error
            }
        })
        assertTrue(awaitMain { auth != null || failure != null })
        assertNotNull("auth failed: $failure", auth)
        return auth!!
    }

    private fun unread(): UnreadMessages {
        var result: UnreadMessages? = null
        var failure: Throwable? = null
        UnreadMessagesRequest(supportHost, project, user).enqueue(object : Callback<UnreadMessages> {
            override fun onResponse(response: Response<UnreadMessages>) {
                result = response.body()
            }

            override fun onFailure(error: Throwable) {
                failure = error
            }
        })
        assertTrue(awaitMain { result != null || failure != null })
        assertNotNull("unread failed: $failure", result)
        return result!!
    }

    private fun listener(events: MutableList<CentrifugeEvent>, closed: MutableList<Unit>) = object : OnChannelResponseListener {
        override fun onEvent(event: CentrifugeEvent) {
            events += event
        }

        override fun onError(error: Throwable) = Unit

        override fun onClosed() {
            closed += Unit
        }
    }
}
