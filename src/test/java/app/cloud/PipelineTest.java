/*
 * Assembles a MediaShareApiHandler by hand over a local ApiServer: a RouteManager over the given
 * hosts, a RecorderBridge whose holds go to cloud/holds.json, and a TaskDispatcher over
 * UrlTransport, all sharing the test clock. Tests send requests through sendRequest or
 * fetchChallenge and check the server's received log. They cover token fetch, storage and renewal
 * after revocation, a Retry-After hold answered locally until the clock passes it, and failover
 * from a dead host to the live one.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recorder.RecorderBridge;
import server.ApiServer;
import server.CloudRoutes;

/**
 * The request pipeline the runtime builds once it holds a key (built here as CloudManager builds
 * it, with the key's auth object): tokens, Retry-After holds and host failover.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    private File dir;
    private ApiServer server;
    private CloudRoutes routes;
    private final long[] now = {System.currentTimeMillis()};
    /**
     * Every time-aware part reads now[0] through this function, so moving now[0] moves all of them
     * together.
     */
    private final kotlin.jvm.functions.Function0<Long> clock = () -> now[0];

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cloud").toFile();
        server = ApiServer.start(new File(dir, "server"));
        routes = CloudRoutes.of(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MediaShareApiHandler pipeline(List<String> hosts) {
        // Hosts are given as host:port without the scheme, which is cut off the server's base URL.
        String host = server.baseUrl().substring("http://".length());
        RouteManager routeManager = new RouteManager(new HostRole("api", hosts), new BranchLambda(9, host, server.baseUrl()), clock, 2);
        RecorderBridge holds = new RecorderBridge();
        holds.container = new File(dir, "cloud/holds.json");
        holds.webView = clock;
        holds.token = new Object();
        holds.received = new LinkedHashMap<>();
        MediaShareApiHandler handler = new MediaShareApiHandler();
        handler.applicationContext = routeManager;
        handler.activity = holds;
        handler.inner = new TaskDispatcher(0, new UrlTransport(), handler);
        handler.callInfo = new ThreadLocal<>();
        return handler;
    }

    private String host() {
        return server.baseUrl().substring("http://".length());
    }

    @Test
    public void tokenIsFetchedStoredAndRenewedAfterInvalidToken() throws Exception {
        MediaShareApiHandler handler = pipeline(List.of(host()));
        AttestationManager tokens = new AttestationManager(handler, new ApiKey("test", "test"), new AppIdentity("app.test", "1.0", null, "1"),
                new File(dir, "cloud"), null, clock, () -> null, () -> kotlin.Unit.INSTANCE);
        // The first getToken attests and writes token.json; the second returns the same token
        // without another /v1/attest call, so only one is received.
        TokenInfo first = tokens.getToken(false);
        assertFalse(first.attested);
        assertTrue(new File(dir, "cloud/token.json").isFile());
        assertEquals(first.token, tokens.getToken(false).token);
        assertEquals(1, routes.received("/v1/attest").length);

        // After revokeTokens the old token is refused and the answer maps to RENEW_TOKEN;
        // clearToken comes first because getToken(false) otherwise returns the stored token, as
        // shown above.
        routes.revokeTokens();
        HttpResponse refused = MediaShareApiHandler.sendRequest(handler, "POST", "/v1/events", new TokenAuth(first.token), new LinkedHashMap<>(), null, null, 0xD0);
        assertEquals(ActionCode.RENEW_TOKEN, refused.toApiException().action());
        tokens.clearToken();
        TokenInfo second = tokens.getToken(false);
        assertNotEquals(first.token, second.token);
        assertEquals(202, MediaShareApiHandler.sendRequest(handler, "POST", "/v1/events", new TokenAuth(second.token), new LinkedHashMap<>(), null, null, 0xD0).statusCode);
    }

    @Test
    public void retryAfterHoldIsReplayedUntilItExpires() throws Exception {
        MediaShareApiHandler handler = pipeline(List.of(host()));
        KeyAuth auth = new KeyAuth(new ApiKey("test", "test"));
        // The server holds the path for 30 seconds. The first call reaches it and gets 429. The
        // second also gets 429 with Retry-After 30, yet the server has received only one call, so
        // it was answered from the hold, which is kept in holds.json.
        routes.hold("/v1/attest/challenge", 30);
        assertEquals(429, MediaShareApiHandler.sendRequest(handler, "GET", "/v1/attest/challenge", auth, null, null, null, 0xD8).statusCode);
        HttpResponse held = MediaShareApiHandler.sendRequest(handler, "GET", "/v1/attest/challenge", auth, null, null, null, 0xD8);
        assertEquals(429, held.statusCode);
        assertEquals(Integer.valueOf(30), held.parseRetryAfter());
        assertEquals(1, routes.received("/v1/attest/challenge").length);
        assertTrue(new File(dir, "cloud/holds.json").isFile());

        // The canned answer is cleared and the clock moves 31 s, past the 30 s hold, so the next
        // call reaches the server and gets 200.
        routes.answer("/v1/attest/challenge", 0, null);
        now[0] += 31_000;
        assertEquals(200, MediaShareApiHandler.sendRequest(handler, "GET", "/v1/attest/challenge", auth, null, null, null, 0xD8).statusCode);
        assertEquals(2, routes.received("/v1/attest/challenge").length);
    }

    @Test
    public void unreachableHostFailsOverToTheNext() throws Exception {
        int deadPort;
        // Binding port 0 gets a free port, which is closed at once, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        MediaShareApiHandler handler = pipeline(List.of("127.0.0.1:" + deadPort, host()));
        // The challenge arrives through the second host, and lastFailover records the dead host as
        // source and the live one as channel.
        assertNotNull(handler.fetchChallenge(new ApiKey("test", "test")));
        Transfer failover = ((RouteManager) handler.applicationContext).lastFailover;
        assertEquals("127.0.0.1:" + deadPort, failover.source);
        assertEquals(host(), failover.channel);
    }
}
