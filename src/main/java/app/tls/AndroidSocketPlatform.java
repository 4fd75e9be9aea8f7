package app.tls;

import android.annotation.SuppressLint;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import ha.l_2;
import nb.b0_2;

import app.tls.h_2;

import app.tls2.a_2;
import app.tls2.b_2;
import app.tls2.f_2;
import app.tls2.g_2;
import app.tls2.i_2;
import app.tls2.j_2;
import app.tls2.k_2;

import zb.c_2;

import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidSocketPlatform extends h_2 {

	public static final class Companion {
		private Companion() {
		}

		public final boolean isSupported() {return isSupportedPlatform();}

		public final h_2 buildIfSupported() {
			return isSupported() ? new AndroidSocketPlatform() : null;
		}
	}

	/**
	 * Evaluated once when the class loads. A device below SDK 29 never gets this platform from
	 * buildIfSupported.
	 */
	private final static boolean isSupported = h_2.c.h() && (Build.VERSION.SDK_INT >= 29);

	public static final boolean isSupportedPlatform() {return isSupported;}

	public static final Companion companion = new Companion();

	/**
	 * Only adapters that pass k_2.c are kept. List order sets priority.
	 */
	private final List<k_2> socketAdapters = l_2.i(
			a_2.a.a(),
			new j_2(f_2.g.d()),
			new j_2(i_2.b.a()),
			new j_2(g_2.b.a())
	).stream().filter(k_2::c).collect(Collectors.toList());

	@Override
	public c_2 c(X509TrustManager trustManager) {
		c_2 cleaner = b_2.d.a(trustManager);
		if (cleaner == null) {
			cleaner = super.c(trustManager);
		}

		return cleaner;
	}

	@Override
	public void e(SSLSocket sslSocket,String hostname,List<? extends b0_2> protocols) {
		// The first adapter that accepts the socket wins. With no match, the socket is left
		// unconfigured.
		final var socketAdapter = socketAdapters.stream().filter(adapter -> adapter.a(sslSocket)).findFirst().orElse(null);
		if (socketAdapter != null) {
			socketAdapter.d(sslSocket,hostname,protocols);
		}
	}

	@Override
	public String g(SSLSocket sslSocket) {
		final var socketAdapter = socketAdapters.stream().filter(adapter -> adapter.a(sslSocket)).findFirst().orElse(null);
		// Null when no adapter accepts the socket.
		return socketAdapter != null ? socketAdapter.b(sslSocket) : null;
	}

	/**
	 * This overload needs API 24; instances exist only on SDK 29 and up.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean i(String hostname) {
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
	}
}
