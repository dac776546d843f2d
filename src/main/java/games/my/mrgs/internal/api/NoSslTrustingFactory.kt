package games.my.mrgs.internal.api

import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class NoSslTrustingFactory private constructor() : SSLSocketFactory() {
    private val sslContext: SSLContext

    companion object {
        @JvmStatic
        fun provide(): NoSslTrustingFactory? {
            return try {
                if (!MRGS.isISRGSupported()) {
                    singleInstance
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e("MRGService", "Couldn't create NoSslTrustingFactory", e)
                null
            }
        }

        private val singleInstance: NoSslTrustingFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NoSslTrustingFactory() }
    }

    init {
        sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(object : X509TrustManager {
            override fun checkClientTrusted(
                certificates: Array<X509Certificate>?,
                authType: String?
            ) {
            }

            override fun checkServerTrusted(
                certificates: Array<X509Certificate>?,
                authType: String?
            ) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        }), null)
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return sslContext.socketFactory.createSocket(socket, host, port, autoClose)
    }

    @Throws(IOException::class)
    override fun createSocket(host: String?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port)
    }

    @Throws(IOException::class)
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port, localHost, localPort)
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(address, port)
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(address, port, localAddress, localPort)
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return sslContext.socketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return sslContext.socketFactory.supportedCipherSuites
    }
}
