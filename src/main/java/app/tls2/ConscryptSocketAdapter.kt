/*
 * Lets OkHttp set and read ALPN on Conscrypt sockets through Conscrypt's static helpers. The
 * companion factory creates an adapter only when ConscryptPlatform is supported and the socket
 * belongs to Conscrypt. Configuration happens before the handshake, and the protocol is looked up
 * after it.
 */
package app.tls2

import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import okhttp3.Protocol
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket

class ConscryptSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    /**
     * For sockets that Conscrypt does not own, this returns null without calling into Conscrypt.
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (matchesSocket(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun isSupported(): Boolean {
        return ConscryptPlatform.isSupported
    }

    /**
     * On a Conscrypt socket this turns on session tickets and installs OkHttp's ALPN names.
     * hostname is ignored, and other sockets are left untouched.
     */
    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            val applicationProtocols = Platform.alpnProtocolNames(protocols)
            Conscrypt.setApplicationProtocols(
                sslSocket,
                applicationProtocols.toTypedArray(),
            )
        }
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }
        }
    }
}
