/*
 * Serves a signed build from a local API server and checks the download manager's manifest fetch
 * against two trust lists. When the only trusted key is a foreign one, the fetch fails with
 * signature_invalid and writes nothing. When the host's own key is trusted, the exact served bytes
 * are stored as manifest.json. The helper builds each manager over the same folder with a cache
 * that never answers, so both fetches reach the server.
 */
package b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import app.zenbenex.CacheStore;
import app.zenbenex.ErrorResponseException;
import app.zenbenex.HttpTransport;
import app.zenbenex.ManifestVerifierConfig;
import app.zenbenex.SizeLimit;
import app.zenbenex.StorageQuota;
import app.zenbenex.ZenbenexError;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ApiServer;
import server.ModelBuildHandler;

/** The manifest store fetches the build's manifest and keeps it only when a trusted key signed it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Test
    public void manifestSignedByAnUntrustedKeyIsRefusedAndNotKept() throws Exception {
        File dir = Files.createTempDirectory("mf").toFile();
        ApiServer api = ApiServer.start(new File(dir, "server"));
        try {
            ModelBuildHandler host = ModelBuildHandler.of(api);
            // Publishes two required files, a token list and a model, under "default". The host
            // then signs a manifest that lists them.
            host.file("v4_tokens.txt", "a\nb\n".getBytes(StandardCharsets.UTF_8), "default", "tokens", "required")
                    .file("model.bin", new byte[]{1, 2, 3}, "default", "model", "required").publish("default", true);
            File folder = new File(dir, "build");
            try {
                // The key of a second handler at another path never signed this manifest, so
                // verification must reject it.
                store(api, host, folder, new ModelBuildHandler("/other/").publicKeyRaw()).getManifest(true);
                fail("a manifest signed by an untrusted key was accepted");
            } catch (ErrorResponseException expected) {
                assertEquals("signature_invalid", expected.code);
            }
            // A rejected manifest must leave no file behind in the build folder.
            assertFalse(new File(folder, "manifest.json").exists());

            // The same answer verifies against the host's own key and is kept.
            store(api, host, folder, host.publicKeyRaw()).getManifest(true);
            // The stored file must equal the served manifest byte for byte.
            assertArrayEquals(host.manifest, Files.readAllBytes(new File(folder, "manifest.json").toPath()));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            api.stop();
        }
    }

    private static DownloadManager store(ApiServer api, ModelBuildHandler host, File folder, byte[] trustedKey) {
        // Every lookup misses and every put discards, so each request goes to the server instead
        // of a cached answer.
        CacheStore noCache = new CacheStore() {
            public ZenbenexError get(int code, byte[] body) { return null; }
            public boolean contains(int code, byte[] body) { return false; }
            public void put(int code, byte[] body) { }
            public void clear() { }
            public void close() { }
            public Map<String, String> getMetadata(String url) { return null; }
        };
        // The verifier gets a list holding just the one trusted key. The manager also gets a
        // 16-character prefix of the host's manifest SHA-256.
        return new DownloadManager(folder, api.baseUrl() + "/models/", new HttpTransport(5000, 5000), noCache,
                new ManifestVerifierConfig("4.0.3", "4.0.3", Collections.singletonList(trustedKey), true, true),
                host.manifestSha256.substring(0, 16), null, SizeLimit.UNLIMITED, StorageQuota.DEFAULT, null, null);
    }
}
