/*
 * Supplies an SSLSocketFactory whose sockets check server certificate chains against the
 * platform's root certificates plus the embedded ISRG_ROOT_X1. The companion hands out one shared
 * instance, and only when MRGS.isISRGSupported() returns false. The init block merges both root
 * sets into an in-memory KeyStore and wraps a trust manager built from it in a TLS SSLContext.
 * Every socket-creation and cipher-suite method then delegates to that context's own factory.
 */
package games.my.mrgs.internal.api

import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class NoSslTrustingFactory private constructor() : SSLSocketFactory() {
    private val sslContext: SSLContext

    companion object {
        /**
         * Returns null both when MRGS reports ISRG support and when building the factory throws;
         * in the second case the error is logged under the "MRGService" tag. Because the lazy
         * initializer does not cache a failure, the next call attempts construction again.
         */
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

        /**
         * Built on the first provide() call that needs it, then reused; SYNCHRONIZED stops
         * concurrent first calls from creating two instances.
         */
        private val singleInstance: NoSslTrustingFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NoSslTrustingFactory() }

        /** The root that devices before API 25 lack. */
        private const val ISRG_ROOT_X1 = """
-----BEGIN CERTIFICATE-----
MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw
TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh
cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4
WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu
ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY
MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc
h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+
0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U
A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW
T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH
B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC
B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv
KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn
OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn
jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw
qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI
rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV
HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq
hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL
ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ
3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK
NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5
ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur
TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC
jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc
oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq
4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA
mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d
emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=
-----END CERTIFICATE-----
"""

        /**
         * Passing null initialises the factory from the platform's default trust store, while a
         * non-null store replaces those defaults entirely. first() throws NoSuchElementException
         * if the factory yields no X509TrustManager.
         */
        private fun platformTrustManager(keyStore: KeyStore?): X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
                .trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    init {
        // Server chains are checked against the platform's roots plus ISRG Root X1.
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        // A store handed to TrustManagerFactory replaces the system roots rather than adding to
        // them, so each platform root is copied in under its own alias: root0, root1 and so on.
        platformTrustManager(null).acceptedIssuers.forEachIndexed { i, root -> trustStore.setCertificateEntry("root$i", root) }
        // trim() strips the newlines around the raw string, so the PEM text starts directly at its
        // BEGIN line.
        trustStore.setCertificateEntry("isrg_root_x1",
            CertificateFactory.getInstance("X.509").generateCertificate(ISRG_ROOT_X1.trim().byteInputStream()))
        // Built over the merged store, so a chain ending at either a platform root or the embedded
        // root passes.
        val serverTrustManager = platformTrustManager(trustStore)
        sslContext = SSLContext.getInstance("TLS")
        // The null key managers mean no client certificate is offered; the null SecureRandom
        // selects the default source.
        sslContext.init(null, arrayOf(object : X509TrustManager {
            override fun checkClientTrusted(
                certificates: Array<X509Certificate>?,
                authType: String?
            ) {
            }

            // Delegates to the merged trust manager, which throws CertificateException when the
            // chain does not lead to one of the stored roots.
            override fun checkServerTrusted(
                certificates: Array<X509Certificate>?,
                authType: String?
            ) {
                serverTrustManager.checkServerTrusted(certificates, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        }), null)
    }

    /**
     * Each createSocket overload forwards its arguments unchanged to the context's factory, so
     * every socket uses the trust manager installed in init.
     */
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

    /**
     * Cipher-suite lists come from the same context, so they match the sockets this factory
     * actually creates.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return sslContext.socketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return sslContext.socketFactory.supportedCipherSuites
    }
}
