/*
 * Checks ConfigCache against configs served by a local ApiServer, fetched with plain
 * HttpURLConnection calls instead of the app's pipeline. setUp attests once with the test key
 * header and pulls the token out of the JSON answer; every config GET then sends it as a Bearer
 * header. The test takes a cache through a fresh config, a 304 replay with the cached ETag, an
 * answer under an untrusted key and an expired config. Each refusal must raise ConfigException.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.CloudRoutes;

/** The signed config job: a config is kept only when its Ed25519 signature and expiry hold. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {
    private File dir;
    private ApiServer server;
    private CloudRoutes routes;
    private String token;
    /**
     * Fixed once per test, so the clock given to the caches and the expiry written into the
     * configs agree.
     */
    private final long nowMs = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cloud").toFile();
        server = ApiServer.start(new File(dir, "server"));
        routes = CloudRoutes.of(server);
        String answer = new String(call("POST", "/v1/attest", "x-qlab-key", "test", "{}", null).body, StandardCharsets.UTF_8);
        // The regex keeps only the value of the "token" field from the attest answer.
        token = answer.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedConfigIsKeptReloadedOn304AndRefusedWhenForgedOrExpired() throws Exception {
        routes.setConfig("{\"v\":1,\"expires_at\":" + (nowMs / 1000 + 86400) + ",\"flags\":{\"analytics\":false}}");
        ConfigCache cache = new ConfigCache(new File(dir, "cloud"), List.of(routes.publicKey()), () -> nowMs);
        RemoteConfig config = cache.applyResponse(call("GET", "/v1/config", "authorization", "Bearer " + token, null, null));
        assertFalse(config.settings.telemetryEnabled);
        assertTrue(new File(dir, "cloud/config.body").isFile());

        // reusableEtag gives the stored config's ETag; sent as if-none-match it brings a 304 with
        // an empty body, and applyResponse then yields the stored config, still with telemetry
        // off.
        String etag = cache.reusableEtag();
        HttpResponse notModified = call("GET", "/v1/config", "authorization", "Bearer " + token, null, etag);
        assertEquals(304, notModified.statusCode);
        assertFalse(cache.applyResponse(notModified).settings.telemetryEnabled);

        // A key the client does not trust, and then an expired config, are both refused.
        ConfigCache other = new ConfigCache(new File(dir, "other"), List.of(new byte[32]), () -> nowMs);
        try {
            other.applyResponse(call("GET", "/v1/config", "authorization", "Bearer " + token, null, null));
            fail("config under an unknown key was accepted");
        } catch (Exception expected) {
            assertTrue(expected instanceof ConfigException);
        }
        assertFalse(new File(dir, "other/config.body").exists());
        // expires_at is one second in the past; the refused update leaves the earlier config
        // loadable, as load() shows.
        routes.setConfig("{\"v\":1,\"expires_at\":" + (nowMs / 1000 - 1) + "}");
        try {
            cache.applyResponse(call("GET", "/v1/config", "authorization", "Bearer " + token, null, null));
            fail("expired config was accepted");
        } catch (Exception expected) {
            assertTrue(expected instanceof ConfigException);
        }
        assertNotNull(cache.load());
    }

    /**
     * Builds an HttpResponse by hand: the status, the first value of each header under its
     * lower-cased name, and the body.
     */
    private HttpResponse call(String method, String path, String header, String value, String body, String etag) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(header, value);
        if (etag != null) {
            c.setRequestProperty("if-none-match", etag);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        Map<String, String> headers = new LinkedHashMap<>();
        c.getHeaderFields().forEach((k, v) -> {
            // HttpURLConnection returns the status line under a null key, which is skipped.
            if (k != null) {
                headers.put(k.toLowerCase(), v.get(0));
            }
        });
        // A 304 has no body; statuses of 400 and above are read from the error stream, because
        // getInputStream throws for them.
        byte[] answer = status == 304 ? new byte[0] : (status >= 400 ? c.getErrorStream() : c.getInputStream()).readAllBytes();
        return new HttpResponse(status, headers, answer);
    }
}
