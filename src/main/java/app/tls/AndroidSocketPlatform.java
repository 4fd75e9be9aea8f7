/*
 * OkHttp Platform for Android 10 and later that hands TLS work to per-socket adapters.
 * Companion.buildIfSupported returns an instance only on Android at API 29 or higher, and null
 * otherwise. For each socket, the first adapter in the list whose matchesSocket accepts it
 * configures TLS extensions and reports the negotiated protocol. If none matches, configuration is
 * skipped and no protocol is reported. Certificate chain cleaning and cleartext checks go to
 * Android's own implementations.
 */
package app.tls;

import android.annotation.SuppressLint;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import kotlin.collections.CollectionsKt;
import okhttp3.Protocol;

import okhttp3.internal.platform.Platform;

import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import app.tls2.BouncyCastleSocketAdapter;
import app.tls2.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

import okhttp3.internal.tls.CertificateChainCleaner;

import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidSocketPlatform extends Platform {

	public static final class Companion {
		private Companion() {
		}

		public final boolean isSupported() {return isSupportedPlatform();}

		public final Platform buildIfSupported() {
			return isSupported() ? new AndroidSocketPlatform() : null;
		}
	}

	/**
	 * Evaluated once when the class loads, so later calls return a cached result.
	 */
	private final static boolean isSupported = Platform.Companion.isAndroid() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);

	public static final boolean isSupportedPlatform() {return isSupported;}

	public static final Companion companion = new Companion();

	/**
	 * Only adapters that pass SocketAdapter.isSupported are kept. List order sets priority.
	 */
	private final List<SocketAdapter> socketAdapters = CollectionsKt.listOfNotNull(
			Android10SocketAdapter.Companion.buildIfSupported(),
			new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()),
			new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()),
			new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())
	).stream().filter(SocketAdapter::isSupported).collect(Collectors.toList());

	@Override
	public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
		// Falls back to the base Platform cleaner when the Android cleaner cannot be built for
		// this trust manager.
		CertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
		if (cleaner == null) {
			cleaner = super.buildCertificateChainCleaner(trustManager);
		}

		return cleaner;
	}

	@Override
	public void configureTlsExtensions(SSLSocket sslSocket,String hostname,List<Protocol> protocols) {
		// Adapters are tried in list order. For a socket accepted by both the Conscrypt and
		// BouncyCastle adapters, the Conscrypt adapter wins because it is listed earlier.
		final var socketAdapter = socketAdapters.stream().filter(adapter -> adapter.matchesSocket(sslSocket)).findFirst().orElse(null);
		if (socketAdapter != null) {
			socketAdapter.configureTlsExtensions(sslSocket,hostname,protocols);
		}
	}

	@Override
	public String getSelectedProtocol(SSLSocket sslSocket) {
		final var socketAdapter = socketAdapters.stream().filter(adapter -> adapter.matchesSocket(sslSocket)).findFirst().orElse(null);
		// Null when no adapter matches the socket.
		return socketAdapter != null ? socketAdapter.getSelectedProtocol(sslSocket) : null;
	}

	/**
	 * The per-host policy call needs a newer API level than the minimum; instances exist only at
	 * API 29 and above, because of isSupported.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean isCleartextTrafficPermitted(String hostname) {
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
	}
}
