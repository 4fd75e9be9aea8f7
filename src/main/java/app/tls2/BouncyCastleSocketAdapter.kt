/*
 * Lets OkHttp set and read ALPN on Bouncy Castle JSSE sockets. The companion factory creates an
 * adapter only when BouncyCastlePlatform is supported and the socket is a BCSSLSocket. The adapter
 * writes the protocol list into the socket's parameters before the handshake and reads the
 * negotiated protocol afterwards.
 */
package app.tls2

import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.Protocol
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

/**
 * Adapter for Bouncy Castle JSSE sockets; every socket-specific call assumes matchesSocket returned
 * true.
 */
class BouncyCastleSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    /**
     * An empty application protocol string means none was negotiated, so it is reported as null.
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return (sslSocket as BCSSLSocket)
            .applicationProtocol
            ?.ifEmpty { null }
    }

    override fun isSupported(): Boolean {
        return BouncyCastlePlatform.isSupported
    }

    /**
     * hostname is unused, and a non-matching socket is left unchanged. The parameters are edited
     * and then set back on the socket, because changing the fetched object alone does not
     * reconfigure the socket.
     */
    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (matchesSocket(sslSocket)) {
            sslSocket as BCSSLSocket
            val sslParameters = sslSocket.parameters
            val applicationProtocols = Platform.alpnProtocolNames(protocols)
            sslParameters.applicationProtocols = applicationProtocols.toTypedArray()
            sslSocket.parameters = sslParameters
        }
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket
            }

            // Each call returns a new stateless adapter and does not keep the socket.
            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return BouncyCastleSocketAdapter()
            }
        }
    }
}
