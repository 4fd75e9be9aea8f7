package app.tls2

import app.tls.Platform
import app.tls.PlatformChecks
import http.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

/**
 * Adapter for Bouncy Castle JSSE sockets; every socket-specific call assumes isSupported returned
 * true.
 */
class BouncyCastleSocketAdapter : SocketAdapter {

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // An empty negotiated protocol is reported as null, so callers get one "nothing selected"
        // value.
        return (sslSocket as BCSSLSocket)
            .applicationProtocol
            ?.ifEmpty { null }
    }

    override fun isAvailable(): Boolean {
        return PlatformChecks.isAvailable
    }

    override fun setApplicationProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (isSupported(sslSocket)) {
            sslSocket as BCSSLSocket
            // Parameters are read, changed and written back; the assignment on the socket is what
            // applies the protocol list.
            val sslParameters = sslSocket.parameters
            val applicationProtocols = Platform.protocolNames(protocols)
            sslParameters.applicationProtocols = applicationProtocols.toTypedArray()
            sslSocket.parameters = sslParameters
        }
    }

    companion object {
        val factory: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                // Availability is checked first, so the type check runs only when the provider is
                // present.
                return PlatformChecks.isAvailable && sslSocket is BCSSLSocket
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return BouncyCastleSocketAdapter()
            }
        }
    }
}
