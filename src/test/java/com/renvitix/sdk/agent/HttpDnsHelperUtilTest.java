package com.renvitix.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.pdns.model.a_2;
import com.alibaba.pdns.u.e;
import com.alibaba.pdns.x.b_2;
import com.dallania.sdkbridge.GameTestBase;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIMatcher;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.StandardConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;

/**
 * The game's HTTP calls against servers on loopback: an HTTPS one with a certificate for
 * localhost, which the test trusts, and a plain HTTP one. The JDK's HTTPS server can't handshake
 * under Robolectric's Conscrypt provider, so the JDK's own TLS serves both sides.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpDnsHelperUtilTest extends GameTestBase {
    /**
     * Must equal the -storepass and -keypass given to keytool, or loading the key store fails.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer https;
    private static HttpServer http;
    private static File keystore;
    /**
     * Volatile because the servers' handler threads write these fields and the test thread reads
     * them.
     */
    private static volatile Headers lastHeaders;
    private static volatile String lastServerName;

    /**
     * Started by the first test, once Robolectric has taken its Conscrypt provider away.
     */
    @Before
    public void startServers() throws Exception {
        // Servers and key store are built only once; later tests reuse them.
        if (https != null) {
            return;
        }
        keystore = File.createTempFile("localhost", ".p12");
        // Only the unique name is kept, and keytool creates the file itself at that path.
        keystore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The generated store doubles as the trust store, so default TLS clients trust the
        // server's own certificate. It is set before any default context is built, because the JDK
        // reads these properties then.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the JDK defaults; only the key side is
        // needed to serve.
        context.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port, which is read back later through getAddress; backlog 0 takes
        // the system default.
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = context.getDefaultSSLParameters();
                // The matcher accepts every name and only records what the client sent, so a
                // missing or odd SNI never fails the handshake and tests can still check it.
                parameters.setSNIMatchers(Collections.singletonList(new SNIMatcher(StandardConstants.SNI_HOST_NAME) {
                    @Override
                    public boolean matches(SNIServerName name) {
                        lastServerName = new String(name.getEncoded(), StandardCharsets.US_ASCII);
                        return true;
                    }
                }));
                params.setSSLParameters(parameters);
            }
        });
        // Both servers share one handler, so the same paths answer on either scheme.
        https.createContext("/", HttpDnsHelperUtilTest::answer);
        https.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", HttpDnsHelperUtilTest::answer);
        http.start();
    }

    @AfterClass
    public static void stopServers() {
        https.stop(0);
        http.stop(0);
        keystore.delete();
    }

    /**
     * /lines answers two lines, /moved and /relative redirect to /lines, anything else is missing.
     */
    private static void answer(HttpExchange exchange) throws java.io.IOException {
        // Recorded before any branching, so redirects and 404s also leave their request headers
        // for the tests.
        lastHeaders = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        byte[] body = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
        if (path.equals("/moved") || path.equals("/relative")) {
            // /moved points to an absolute https URL on localhost, and /relative to a bare path
            // the client must resolve against the request.
            exchange.getResponseHeaders().set("Location", path.equals("/moved") ? secure("/lines") : "/lines");
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/lines")) {
            // The body is 23 bytes. The client is expected to join its lines without newlines,
            // which gives first linesecond line.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static String secure(String path) {
        // Uses the name localhost, not the address, so the resolver, the Host header and SNI all
        // come into play.
        return "https://localhost:" + https.getAddress().getPort() + path;
    }

    /**
     * Through system DNS to the address itself, so that privacyByDns never resumes a TLS session of
     * privacyDefault's, which the JDK makes without a server name for a host without a dot.
     */
    private static String byAddress(String scheme, String path) {
        // Only https selects the HTTPS server; any other scheme goes to the HTTP one.
        HttpServer server = scheme.equals("https") ? https : http;
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void privacyByDnsGoesToTheResolvedAddressWithHostAndSni() {
        // Cleared so a name left from an earlier handshake can't satisfy the check.
        lastServerName = null;
        assertEquals("first linesecond line", HttpDnsHelperUtil.getInstance().privacyByDns(secure("/lines")));

        // Host and SNI keep the URL's name even though the request goes to the resolved address.
        assertEquals("localhost", lastHeaders.getFirst("Host"));
        assertEquals("localhost", lastServerName);
    }

    @Test
    public void paramsTwoToSixArriveAsHeadersAndAreNotKept() {
        HttpDnsHelperUtil util = HttpDnsHelperUtil.getInstance();

        // a and b appear in none of the checked headers. The next five arguments map in order to
        // x-game-id, x-distro-id, x-locale, x-game-lang and x-game-version.
        assertEquals("first linesecond line", util.privacyByDns(secure("/lines"), "a", "b", "7", "9", "zh_CN", "zh", "1.3.0"));
        assertEquals("7", lastHeaders.getFirst("x-game-id"));
        assertEquals("9", lastHeaders.getFirst("x-distro-id"));
        assertEquals("zh_CN", lastHeaders.getFirst("x-locale"));
        assertEquals("zh", lastHeaders.getFirst("x-game-lang"));
        assertEquals("1.3.0", lastHeaders.getFirst("x-game-version"));

        // A later call without those arguments sends no x-game-id, so the singleton does not keep
        // them.
        assertEquals("first linesecond line", util.privacyByDns(secure("/lines")));
        assertNull(lastHeaders.getFirst("x-game-id"));
    }

    @Test
    public void redirectsAreFollowedThroughTheResolver() {
        HttpDnsHelperUtil util = HttpDnsHelperUtil.getInstance();

        lastServerName = null;
        // /moved gives an absolute URL, which is followed with name-based Host and SNI; /relative
        // gives a path, resolved against the same host.
        assertEquals("first linesecond line", util.privacyByDns(secure("/moved")));
        assertEquals("localhost", lastHeaders.getFirst("Host"));
        assertEquals("localhost", lastServerName);
        assertEquals("first linesecond line", util.privacyByDns(secure("/relative")));
        assertEquals("localhost", lastHeaders.getFirst("Host"));
    }

    @Test
    public void otherStatusesAndSchemesGiveNothing() {
        HttpDnsHelperUtil util = HttpDnsHelperUtil.getInstance();

        // A 404 and a non-HTTP scheme both yield an empty string, not null or an exception.
        assertEquals("", util.privacyByDns(secure("/missing")));
        assertEquals("", util.privacyByDns("ftp://localhost/lines"));
    }

    @Test
    public void unresolvedHostFallsBackToSystemDns() {
        // isOpenLog is static, so it is restored in finally to keep other tests from logging.
        HttpDnsHelperUtil.isOpenLog = true;
        try {
            // Names under .invalid never resolve, so the lookup finds nothing and the call ends
            // empty after the logged fallback line.
            assertEquals("", HttpDnsHelperUtil.getInstance().privacyByDns("https://nohost.invalid/lines"));
            assertTrue(logged("HttpDnsUtil").contains("执行了默认逻辑"));
        } finally {
            HttpDnsHelperUtil.isOpenLog = false;
        }
    }

    @Test
    public void privacyDefaultOverHttpAndHttps() {
        HttpDnsHelperUtil util = HttpDnsHelperUtil.getInstance();

        // The HTTP call sends no extra arguments. The HTTPS one sends them, and they are checked
        // through x-game-id.
        assertEquals("first linesecond line", util.privacyDefault(byAddress("http", "/lines")));
        assertEquals("first linesecond line", util.privacyDefault(byAddress("https", "/lines"), "a", "b", "7", "9", "en", "en", "1.3.0"));
        assertEquals("7", lastHeaders.getFirst("x-game-id"));
        assertEquals("", util.privacyDefault(byAddress("http", "/missing")));
        assertEquals("", util.privacyDefault(byAddress("https", "/missing")));
    }

    @Test
    public void verifierAcceptsOnlyTheCertificatesNames() throws Exception {
        // Default trust here means the system trust store set in startServers, so the handshake
        // with the self-signed key succeeds.
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, null, null);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", https.getAddress().getPort())) {
            socket.startHandshake();
            HostNameVerifier verifier = new HostNameVerifier();

            // Matching ignores case. A name not in the certificate, or one with an extra label in
            // front, is refused.
            assertTrue(verifier.verify("LocalHost", socket.getSession()));
            assertFalse(verifier.verify("example.org", socket.getSession()));
            assertFalse(verifier.verify("www.localhost", socket.getSession()));
        }
    }

    @Test
    public void resolverLookupAsDnsResolverUsesIt() {
        // e keeps entries in a ConcurrentHashMap keyed by each entry's host m, and a_2.a.i is an
        // AtomicInteger starting at zero.
        e store = new e();
        b_2 lookup = new b_2(store);

        // A first lookup resolves localhost and stores the entry with a zero hit count. The store
        // then returns that same object for another request id.
        a_2 resolved = lookup.a("localhost", "r1", "localhost", true, true);
        assertEquals("127.0.0.1", resolved.n[0]);
        assertEquals(0, resolved.a.i.get());
        assertSame(resolved, store.a("localhost", "r2", "localhost", true));

        // A repeat lookup is expected to return the stored entry and raise its hit count to 1.
        assertSame(resolved, lookup.a("localhost", "r3", "localhost", true, true));
        assertEquals(1, resolved.a.i.get());

        assertNull(lookup.a("127.0.0.2", "r4", "127.0.0.2", true, false));
        assertEquals("127.0.0.1", new b_2(null).a("localhost", "r5", "localhost", true, true).n[0]);
    }
}
