/*
 * Exercises AndroidSocketPlatform through configureTlsExtensions before a handshake,
 * getSelectedProtocol after it, buildCertificateChainCleaner and isCleartextTrafficPermitted. A
 * one-time setup builds a self-signed EC certificate for localhost by hand from ASN.1 parts and
 * stores it with its private key in an in-memory PKCS12 key store. Each handshake builds fresh
 * server and client contexts from that store and runs the server side on another thread. It
 * returns whatever protocol the platform reports for the client socket.
 */
package app.tls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.security.NetworkSecurityPolicy;

import okhttp3.Protocol;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.*;

/**
 * Drives the platform through the calls OkHttp makes on it, on Bouncy Castle JSSE sockets over loopback.
 * Conscrypt is kept out of the security providers so the JDK's own TLS socket (which no adapter takes)
 * can be built, and the run is the same on Arm and x86.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AndroidSocketPlatformTest {
    /**
     * Listed in preference order; after configuration the client socket must carry them as h2 then
     * http/1.1.
     */
    private static final List<Protocol> PROTOCOLS = List.of(Protocol.HTTP_2, Protocol.HTTP_1_1);
    /**
     * Protects the key entry, and keys.init in handshake must pass the same value or the private
     * key cannot be recovered.
     */
    private static final char[] PASSWORD = "test".toCharArray();

    /**
     * Built once in selfSignedCertificate and shared by every test; cert and keyStore back both
     * sides of each handshake.
     */
    private static BouncyCastleJsseProvider jsse;
    private static X509Certificate cert;
    private static KeyStore keyStore;

    @BeforeClass
    public static void selfSignedCertificate() throws Exception {
        jsse = new BouncyCastleJsseProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A 256-bit EC key, signed below with SHA256withECDSA.
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        // Issuer and subject are the same name, which makes the certificate self-signed, and
        // CN=localhost matches the host name the client passes to the platform.
        X500Name name = new X500Name("CN=localhost");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        // Validity starts a minute back, so a check made right after creation is not before the
        // start, and it ends an hour on.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60_000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3_600_000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        // The algorithm inside the to-be-signed part must match the outer one added to parts
        // below.
        tbs.setSignature(algorithm);
        TBSCertificate tbsCertificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        // The signature covers only the DER encoding of the to-be-signed part.
        signature.update(tbsCertificate.getEncoded("DER"));
        // An X.509 certificate is the sequence of to-be-signed part, algorithm and signature bits,
        // in that order; CertificateFactory parses those DER bytes back into an X509Certificate.
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(tbsCertificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signature.sign()));
        cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded()));
        keyStore = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty in-memory store, which must happen before any
        // entry is set.
        keyStore.load(null, null);
        // The key entry with its one-certificate chain is what the server's key manager presents.
        keyStore.setKeyEntry("key", keyPair.getPrivate(), PASSWORD, new Certificate[]{cert});
        // The certificate entry gives the PKIX trust manager built from this store its anchor.
        keyStore.setCertificateEntry("cert", cert);
    }

    /**
     * The client's trust manager, anchored on the self-signed certificate; the first test also
     * hands it to the platform's chain builder.
     */
    private static X509TrustManager trustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX", jsse);
        factory.init(keyStore);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Runs one TLS handshake over loopback in which the server offers only serverProtocols for
     * ALPN, and returns the protocol the platform reads from the client socket.
     */
    private static String handshake(AndroidSocketPlatform platform, String... serverProtocols) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX", jsse);
        keys.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS", jsse);
        serverContext.init(keys.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS", jsse);
        clientContext.init(null, new X509TrustManager[]{trustManager()}, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port and a backlog of 1 covers the single client; try-with-resources
        // closes the server socket even when an assertion fails.
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 1, loopback)) {
            // accept blocks, so the server side runs off the test thread; its failures are wrapped
            // and come back out of serverSide.get.
            CompletableFuture<Void> serverSide = CompletableFuture.runAsync(() -> {
                try (SSLSocket accepted = (SSLSocket) server.accept()) {
                    BCSSLParameters parameters = ((BCSSLSocket) accepted).getParameters();
                    // With no arguments the server offers an empty list, so it selects no
                    // application protocol.
                    parameters.setApplicationProtocols(serverProtocols);
                    ((BCSSLSocket) accepted).setParameters(parameters);
                    accepted.startHandshake();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (SSLSocket socket = (SSLSocket) clientContext.getSocketFactory().createSocket(loopback, server.getLocalPort())) {
                // Must run before startHandshake, since the ALPN offer goes out in the client
                // hello.
                platform.configureTlsExtensions(socket, "localhost", PROTOCOLS);
                // Confirms the platform wrote OkHttp's protocol names, in order, onto the Bouncy
                // Castle parameters.
                assertArrayEquals(new String[]{"h2", "http/1.1"}, ((BCSSLSocket) socket).getParameters().getApplicationProtocols());
                socket.startHandshake();
                // Read right after the client's handshake, while the socket is still open.
                String selected = platform.getSelectedProtocol(socket);
                // Waits for the server side so its exceptions fail the test, bounded at 20 seconds
                // so a stuck accept cannot hang the run.
                serverSide.get(20, TimeUnit.SECONDS);
                return selected;
            }
        }
    }

    @Test
    public void negotiatesAlpnOnBouncyCastleSocketAndBuildsChainCleaner() throws Exception {
        AndroidSocketPlatform platform = new AndroidSocketPlatform();

        // The server offers only h2, so that is what the platform must report.
        assertEquals("h2", handshake(platform, "h2"));
        // A handshake in which the server selects nothing reads as null, not "".
        assertNull(handshake(platform));

        // With a self-signed certificate the chain is that one certificate, so the result equals
        // the input list.
        assertEquals(List.of(cert), platform.buildCertificateChainCleaner(trustManager()).clean(List.of(cert), "localhost"));
    }

    @Test
    public void leavesSocketsNoAdapterAcceptsUnconfigured() throws Exception {
        AndroidSocketPlatform platform = new AndroidSocketPlatform();
        // A SunJSSE socket is not a Bouncy Castle socket, so the platform must leave it as it is.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        // An unconnected socket is enough, since nothing is sent.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
            platform.configureTlsExtensions(socket, "localhost", PROTOCOLS);
            // An empty ALPN array shows no protocols were written, and with no handshake the
            // selected protocol reads as null.
            assertEquals(0, socket.getSSLParameters().getApplicationProtocols().length);
            assertNull(platform.getSelectedProtocol(socket));
        }
    }

    @Test
    public void answersTheCleartextPolicy() {
        AndroidSocketPlatform platform = new AndroidSocketPlatform();
        // Cleartext is permitted at the start; the finally block restores that so later tests in
        // the same process see the same policy.
        assertTrue(platform.isCleartextTrafficPermitted("127.0.0.1"));
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false);
        try {
            assertFalse(platform.isCleartextTrafficPermitted("127.0.0.1"));
        } finally {
            NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
        }
    }
}
