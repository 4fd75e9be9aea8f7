package app.tls2

import app.tls.ConscryptChecks
import app.tls.Platform
import http.Protocol
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

/**
 * Adapter for Conscrypt sockets, driven through the static Conscrypt helpers rather than socket
 * parameters.
 */
class ConscryptSocketAdapter : SocketAdapter {

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Sockets that are not Conscrypt sockets yield null instead of being passed to Conscrypt.
        return if (isSupported(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun isAvailable(): Boolean {
        return ConscryptChecks.isAvailable
    }

    override fun setApplicationProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (isSupported(sslSocket)) {
            // Session tickets are turned on for every supported socket that gets a protocol list,
            // before that list is set.
            Conscrypt.setUseSessionTickets(sslSocket, true)
            val applicationProtocols = Platform.protocolNames(protocols)
            Conscrypt.setApplicationProtocols(
                sslSocket,
                applicationProtocols.toTypedArray(),
            )
        }
    }

    companion object {
        val factory: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun isSupported(sslSocket: SSLSocket): Boolean {
                // Availability is checked before asking Conscrypt about the socket.
                return ConscryptChecks.isAvailable && Conscrypt.isConscrypt(sslSocket)
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }
        }
    }
}
