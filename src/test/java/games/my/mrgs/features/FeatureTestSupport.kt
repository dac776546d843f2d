package games.my.mrgs.features

import android.os.Looper
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers around the MRGS features stand-in server.
 */
object FeatureTestSupport {

    /**
     * Starts the stand-in (for apps whose secret is "secret") and makes this JVM's TLS clients trust it.
     */
    fun startServer(): MrgsFeaturesServer {
        val server = MrgsFeaturesServer.start("secret")
        val context = server.clientSslContext()
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        return server
    }

    /**
     * Runs the main looper until condition holds or timeoutMs passes; returns whether it held.
     */
    fun awaitMain(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /**
     * What a browser does with a page URL: a GET, returning the page.
     */
    fun browse(url: String): String {
        val connection = URL(url).openConnection() as HttpsURLConnection
        return try {
            connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }
}
