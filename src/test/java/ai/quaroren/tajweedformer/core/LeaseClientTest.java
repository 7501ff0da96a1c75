/*
 * Builds a LeaseClient from an install key store, a sealed counter store and a request pipeline
 * aimed at a local ApiServer, with time read from a clock the test controls. setUp starts a fresh
 * server and client for each test, and tearDown closes both. Because no install key is made,
 * obtainLease stops at attestation. The tests check the empty status, that only the challenge is
 * requested, that a refused try is written to lease.json with its failure count and backoff, and
 * that after close a refused try leaves that file unchanged.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.cloud.ApiKey;
import app.cloud.AppIdentity;
import app.cloud.HostRole;
import app.cloud.RouteManager;
import app.cloud.TaskDispatcher;
import app.cloud.UrlTransport;
import app.counter.InstallKeyStore;
import app.counter.SecureCounterStore;
import app.zenbenex.StorageFailedException;
import java.io.File;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import keystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recorder.RecorderBridge;
import server.ApiServer;
import server.CloudRoutes;

/**
 * The lease client built as ModelClient builds it (install key store, sealed counter, the cloud's
 * request pipeline) on the stand-in core and API server. Nothing grants: the key store stand-in
 * makes no install key, so every try is refused before a lease is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private CloudRoutes routes;
    private File root;
    private LeaseClient client;
    /**
     * Held in a one-element array so the clock lambdas always read the current value; every
     * timestamp in these tests is derived from it, in milliseconds.
     */
    private final long[] now = {1_700_000_000_000L};

    @Before
    public void setUp() throws Exception {
        assertTrue(NativeState.loadError, (Boolean) NativeState.nativeLoaded.getValue());
        // Security providers are registered for the whole JVM, so the key store provider is added
        // only when no provider of that name is present yet.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        server = ApiServer.start(tmp.newFolder("server"));
        routes = CloudRoutes.of(server);
        String host = server.baseUrl().substring("http://".length());
        kotlin.jvm.functions.Function0<Long> clock = () -> now[0];
        RouteManager route = new RouteManager(new HostRole("api", List.of(host)), new BranchLambda(9, host, server.baseUrl()), clock, 2);
        RecorderBridge holds = new RecorderBridge();
        holds.container = tmp.newFile("holds.json");
        holds.webView = clock;
        holds.token = new Object();
        holds.received = new LinkedHashMap<>();
        // The handler receives the route, the recorder bridge and a TaskDispatcher built over a
        // UrlTransport and the handler itself; LeaseClient sends its requests through this
        // pipeline.
        MediaShareApiHandler api = new MediaShareApiHandler();
        api.applicationContext = route;
        api.activity = holds;
        api.inner = new TaskDispatcher(0, new UrlTransport(), api);
        api.callInfo = new ThreadLocal<>();
        // The key store and the counter store keep their files under this folder, in keys and
        // vault.
        root = new File(tmp.getRoot(), "core");
        client = new LeaseClient(root, new InstallKeyStore(RuntimeEnvironment.getApplication(), new File(root, "keys")),
                new SecureCounterStore(new File(root, "vault")), api, new ApiKey("test", "test"),
                new AppIdentity("app.test", "1.0", null, "1"), () -> "token", () -> null, a -> null, null, () -> null,
                () -> null, (s, r) -> null, r -> null, new byte[16], clock, c -> null);
    }

    @After
    public void tearDown() {
        // tearDown also closes the client in the test that has already closed it twice, so close
        // must tolerate repeated calls.
        client.close();
        server.stop();
    }

    /**
     * The build string build7 matches the one in the lease records the tests write.
     */
    private static MediaShareApiHandler request() {
        return new MediaShareApiHandler("m", "1", "build7", "k1", null);
    }

    @Test
    public void statusHoldsNoKeyAndNoLease() {
        Map<String, Object> status = client.status();
        assertNull(status.get("keyStore"));
        assertEquals("none", status.get("lease"));
        assertNull(status.get("leaseExpires"));
        assertNull(status.get("leaseClass"));
        // The core entry reports the native core version unchanged.
        assertEquals(CoreNative.version(), status.get("core"));
    }

    @Test
    public void refusedTryIsRecordedWithItsBackoff() throws Exception {
        // lease.json as an earlier lease left it (bookkeeping only: the core holds no lease).
        assertTrue(client.writeLeaseFile(new LeaseRecord("build7", null, now[0], now[0], 0, 0L, 1L), false));
        try {
            // The refusal is final for this try: the detail is attestation, it is not retryable,
            // and its cause is a StorageFailedException.
            client.obtainLease(request(), s -> kotlin.Unit.INSTANCE);
            fail("a lease without an install key");
        } catch (ProbeException e) {
            assertEquals("attestation", e.detail);
            assertFalse(e.retryable);
            assertTrue(e.cause instanceof StorageFailedException);
        }
        // The challenge was asked for; no attestation, no lease request was sent, no certificate kept.
        assertEquals(1, routes.received("/v1/attest/challenge").length);
        assertEquals(0, routes.received("/v1/model-key").length);
        assertNull(client.readInstallCert());
        LeaseRecord record = client.readLeaseFile();
        assertEquals(1, record.failures);
        // The next try is scheduled 10 to 30 minutes on, that is 600,000 ms to 1,800,000 ms after
        // now, with the lower bound included.
        assertTrue(record.nextTryMs >= now[0] + 600_000L && record.nextTryMs < now[0] + 1_800_000L);
        // While that wait is pending, the client does not ask for a refresh.
        assertFalse(client.needsRefresh());
    }

    @Test
    public void closeReleasesAndStopsRecordingFailures() throws Exception {
        client.writeLeaseFile(new LeaseRecord("build7", null, now[0], now[0], 0, 0L, 1L), false);
        // A second close must be harmless and must not throw.
        client.close();
        client.close();
        try {
            client.obtainLease(request(), s -> kotlin.Unit.INSTANCE);
            fail("a lease after close");
        } catch (ProbeException e) {
            assertEquals("attestation", e.detail);
        }
        // Once shut down, a failed try is neither recorded nor scheduled.
        assertEquals(0, client.readLeaseFile().failures);
    }
}
