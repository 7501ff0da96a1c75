/*
 * Downloads model files from a local ApiServer through ResumableDownloader, each test setting up
 * the host to answer in a different way. A connection cut mid-file must be resumed with a range
 * request and the file verified against its SHA-256; a body with another hash must be refused with
 * neither the final file nor the part kept. A large file must arrive in ranges and fail over from
 * a host that is down; a write onto a full device must end as a quota failure. Each test stops the
 * server in a finally block so a failed assertion doesn't leave it running.
 */
package app.zenbenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ApiServer;
import server.ModelBuildHandler;

/** A model file downloaded from the stand-in host, verified, and resumed after a cut connection. */
@RunWith(RobolectricTestRunner.class)
public class ResumableDownloaderTest {
    @Test
    public void fileIsDownloadedVerifiedAndResumedAfterACut() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // Each test gets its own temp directory, with the server's files and the download cache
        // side by side.
        ApiServer api = ApiServer.start(new File(dir, "server"));
        try {
            byte[] data = new byte[400_000];
            new Random(3).nextBytes(data);
            ModelBuildHandler host = ModelBuildHandler.of(api);
            host.file("model.bin", data, "default", "model", "required").publish("default", true);
            String base = api.baseUrl() + "/models/";
            // The entry's size and hash come from the original bytes, so anything else served
            // fails verification.
            FileEntry entry = new FileEntry("model.bin", data.length, ModelBuildHandler.sha256Hex(data), Collections.singletonList("*"),
                    "any", "default", "model", FileRequirement.REQUIRED, FileEncoding.IDENTITY, null);
            ModelSource source = new ModelSource(Collections.singletonList("127.0.0.1"), Collections.singletonList(base), base, false, null, "");
            ResumableDownloader downloader = new ResumableDownloader(new File(dir, "cache"), base, new HttpTransport(5000, 5000), null,
                    SizeLimit.UNLIMITED, new StorageQuota(new long[]{10, 10, 10}), null);

            // The first answer is cut after 150 000 bytes; the retry asks for the rest only.
            host.cutAfter.put("model.bin", 150_000L);
            // cutAfter makes the host drop the first answer after 150 000 bytes.
            downloader.downloadFile(entry, null, null, System.nanoTime(), new ByteCounter(), source, null);

            assertArrayEquals(data, Files.readAllBytes(downloader.fileFor(entry).toPath()));
            assertTrue(downloader.isComplete(entry));
            // The first request carries no Range header, logged as "null".
            assertEquals("model.bin null", host.requests.get(0));
            // The retry must ask for a range that starts past byte 0, so the bytes already on disk
            // are kept rather than fetched again.
            assertTrue(host.requests.get(1), host.requests.get(1).startsWith("model.bin bytes=") && !host.requests.get(1).equals("model.bin bytes=0-"));
        } finally {
            api.stop();
        }
    }

    @Test
    public void fileWithAnotherHashIsRefusedAndNotKept() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        ApiServer api = ApiServer.start(new File(dir, "server"));
        try {
            byte[] data = new byte[50_000];
            new Random(5).nextBytes(data);
            ModelBuildHandler host = ModelBuildHandler.of(api);
            host.file("model.bin", data, "default", "model", "required").publish("default", true);
            byte[] other = data.clone();
            // One flipped bit at byte 100 keeps the size the same but changes the SHA-256.
            other[100] ^= 1;
            // The host now serves the changed bytes while the entry still expects the original
            // hash.
            host.served.put("model.bin", other);
            String base = api.baseUrl() + "/models/";
            FileEntry entry = new FileEntry("model.bin", data.length, ModelBuildHandler.sha256Hex(data), Collections.singletonList("*"),
                    "any", "default", "model", FileRequirement.REQUIRED, FileEncoding.IDENTITY, null);
            ModelSource source = new ModelSource(Collections.singletonList("127.0.0.1"), Collections.singletonList(base), base, false, null, "");
            ResumableDownloader downloader = new ResumableDownloader(new File(dir, "cache"), base, new HttpTransport(5000, 5000), null,
                    SizeLimit.UNLIMITED, StorageQuota.DEFAULT, null);
            try {
                downloader.downloadFile(entry, null, null, System.nanoTime(), new ByteCounter(), source, null);
                org.junit.Assert.fail("a file with another hash was accepted");
            } catch (ChecksumMismatchException expected) {
                assertEquals("checksum_mismatch", expected.code);
            }
            // After the mismatch neither the final file nor model.bin.part may be left in the
            // cache.
            assertTrue(!downloader.fileFor(entry).exists() && !new File(dir, "cache/model.bin.part").exists());
        } finally {
            api.stop();
        }
    }

    @Test
    public void largeFileComesInRangesAndFailsOverToTheNextHost() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        ApiServer api = ApiServer.start(new File(dir, "server"));
        try {
            // 9 MiB plus 1234 bytes, large enough that the file is fetched in more than one range.
            byte[] data = new byte[9 * 1024 * 1024 + 1234];
            new Random(9).nextBytes(data);
            ModelBuildHandler host = ModelBuildHandler.of(api);
            host.file("big.bin", data, "default", "model", "required").publish("default", true);
            ModelBuildHandler down = new ModelBuildHandler("/down/");
            // A handler marked down, routed under /down/ and listed first, so the downloader has
            // to move to the next host.
            down.down = true;
            api.route("/down/", down);
            FileEntry entry = new FileEntry("big.bin", data.length, ModelBuildHandler.sha256Hex(data), Collections.singletonList("*"),
                    "any", "default", "model", FileRequirement.REQUIRED, FileEncoding.IDENTITY, null);
            // Host names and base URLs are paired in order: "down" goes to /down/, "up" to
            // /models/.
            ModelSource source = new ModelSource(java.util.Arrays.asList("down", "up"),
                    java.util.Arrays.asList(api.baseUrl() + "/down/", api.baseUrl() + "/models/"), api.baseUrl(), false, null, "");
            ResumableDownloader downloader = new ResumableDownloader(new File(dir, "cache"), api.baseUrl() + "/models/", new HttpTransport(5000, 5000),
                    null, new SizeLimit(1024 * 1024, 2), new StorageQuota(new long[]{10, 10, 10}), null);
            ByteCounter counter = new ByteCounter();

            downloader.downloadFile(entry, null, null, System.nanoTime(), counter, source, null);

            assertArrayEquals(data, Files.readAllBytes(downloader.fileFor(entry).toPath()));
            assertTrue(counter.ranged && !down.requests.isEmpty());
            // With this SizeLimit the working host sees an 8 MiB range, 0 to 8388607, and then the
            // remaining 1 MiB plus 1234 bytes; counter.ranged and the requests sent to the down
            // host confirm the range mode and the failover.
            assertTrue(host.requests.toString(), host.requests.contains("big.bin bytes=0-8388607")
                    && host.requests.contains("big.bin bytes=8388608-" + (data.length - 1)));
        } finally {
            api.stop();
        }
    }

    @Test
    public void aFullDiskEndsTheDownloadAsStorageFull() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        ApiServer api = ApiServer.start(new File(dir, "server"));
        try {
            byte[] data = new byte[50_000];
            ModelBuildHandler.of(api).file("model.bin", data, "default", "model", "required").publish("default", true);
            String base = api.baseUrl() + "/models/";
            FileEntry entry = new FileEntry("model.bin", data.length, ModelBuildHandler.sha256Hex(data), Collections.singletonList("*"),
                    "any", "default", "model", FileRequirement.REQUIRED, FileEncoding.IDENTITY, null);
            ModelSource source = new ModelSource(Collections.singletonList("127.0.0.1"), Collections.singletonList(base), base, false, null, "");
            File cache = new File(dir, "cache");
            cache.mkdirs();
            // The part (and the side file a whole answer over a part is written to) lie on a device
            // with no space left: /dev/full answers every write with ENOSPC.
            for (String name : new String[]{"model.bin.part", "model.bin.part.new"}) {
                // The part and its side file are symbolic links to /dev/full, so the test needs a
                // system that has that device.
                Files.createSymbolicLink(new File(cache, name).toPath(), java.nio.file.Paths.get("/dev/full"));
            }
            ResumableDownloader downloader = new ResumableDownloader(cache, base, new HttpTransport(5000, 5000), null,
                    SizeLimit.UNLIMITED, new StorageQuota(new long[]{10, 10, 10}), null);
            try {
                downloader.downloadFile(entry, null, null, System.nanoTime(), new ByteCounter(), source, null);
                org.junit.Assert.fail("a download onto a full disk succeeded");
            } catch (DownloadFailedException expected) {
                // The failure must be reported with stage "download" and reason "quota" rather
                // than as a generic error.
                assertEquals("download quota", expected.cachedDetails.stage + " " + expected.cachedDetails.reason);
            }
            // No final file may appear after the failed write.
            assertTrue(!downloader.fileFor(entry).exists());
        } finally {
            api.stop();
        }
    }
}
