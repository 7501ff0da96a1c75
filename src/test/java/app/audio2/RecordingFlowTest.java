package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import app.cloud.ApiKey;
import app.cloud.AppConfig;
import app.cloud.AppIdentity;
import app.cloud.AttestationManager;
import app.cloud.CloudManager;
import app.cloud.CloudOptions;
import app.cloud.DeliveryScheduler;
import app.cloud.DeviceInfo;
import app.cloud.TokenAuth;
import app.cloud.UrlTransport;
import app.zenbenex.Backend;
import app.zenbenex.InferenceEventForwarder;
import app.zenbenex.SessionInfo;
import app.zenbenex.SessionStats;
import io.github.jaredmdobson.concentus.OpusDecoder;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;
import server.CloudRoutes;

/** Takes as the recognition listener reports them, recorded by SharingManager's AudioStreamer and RecordingSession. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    private final File dir = Files.createTempDirectory("recording").toFile();
    private final ApiServer api = ApiServer.start(new File(dir, "server"));
    private final CloudManager cloud;
    private final File outbox = new File(dir, "app/outbox");

    public RecordingFlowTest() throws Exception {
        SecretKey box = KeyGenerator.getInstance("AES").generateKey();
        AppConfig config = new AppConfig(new File(dir, "app"), new AppIdentity("app.test", "1.0", null, "1"),
                new DeviceInfo("Pixel 8", null, 14, "14", "8g", "Google", null, "arm64-v8a"), null, new UrlTransport(),
                new DeliveryScheduler(RuntimeEnvironment.getApplication()), false, System::currentTimeMillis, s -> Unit.INSTANCE,
                () -> "built_in", new ContributorStoreTest.MemoryKeys(), create -> box, () -> "en", () -> null);
        CloudRoutes routes = CloudRoutes.of(api);
        cloud = new CloudManager(new CloudOptions(null, api.baseUrl(), List.of(routes.publicKey())), config);
        // Behind the SDK key (as SharingFlowTest): the attestation manager CloudManager builds from the key's auth object.
        java.lang.reflect.Field signed = CloudManager.class.getField("signedClient");
        signed.setAccessible(true);
        signed.set(cloud, new AttestationManager(cloud.pipeline, new ApiKey("test", "test"),
                config.identity, cloud.cloudDir, null, config.timeSource, () -> null, () -> Unit.INSTANCE));
        routes.setConfig("{\"v\":1,\"expires_at\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"flags\":{\"contributions\":true,"
                + "\"upload_trust\":{\"android\":\"capped\"},\"share_join_ms\":0,\"share_flac\":true}}");
        String token = cloud.signedClient.getToken(false).token;
        cloud.configStore.applyResponse(MediaShareApiHandler.sendRequest(cloud.pipeline, "GET", "/v1/config", new TokenAuth(token), null, null, null, 0xD0));
        cloud.session.store.grant("share-2026-11-07", null);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Start, samples in 100 ms chunks, end, as InferenceEventForwarder gets them; returns the take's folder once closed. */
    private File take(int rate, float[] audio) throws Exception {
        InferenceEventForwarder listener = new InferenceEventForwarder(cloud, () -> "built_in", b -> Unit.INSTANCE);
        SessionInfo info = new SessionInfo(1, "m", "read", Backend.CPU, rate, System.currentTimeMillis(), "v4", null, "abc");
        List<String> known = outbox.exists() ? Arrays.asList(outbox.list()) : List.of();
        listener.drain(info);
        for (int off = 0; off < audio.length; off += rate / 10) {
            listener.fill(info, Arrays.copyOfRange(audio, off, Math.min(audio.length, off + rate / 10)), rate);
        }
        double seconds = (double) audio.length / rate;
        listener.prepare(info, new SessionStats(seconds, 1, 10, "finished", Backend.CPU, 100, 10, new HashMap<>(),
                (long) (seconds * 1000), 1000, "USER"));
        for (int i = 0; i < 400; i++) {
            for (File session : outbox.listFiles(f -> !known.contains(f.getName()) && new File(f, "end.json").exists())) {
                return session;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no closed take in " + Arrays.toString(outbox.list()));
    }

    /** A rising sweep, so a lost, doubled or shifted chunk shows. */
    private static float[] sweep(int rate, double seconds) {
        float[] s = new float[(int) (rate * seconds)];
        for (int i = 0; i < s.length; i++) {
            double t = (double) i / rate;
            s[i] = (float) (0.4 * Math.sin(2 * Math.PI * (200 * t + 20 * t * t)));
        }
        return s;
    }

    /**
     * 12.5 s at 48 kHz become Ogg Opus segments of 10 s and 2.5 s that decode to the sweep fed; 3 s at
     * 16 kHz (share_flac) become Ogg FLAC whose frames decode to exactly the 16-bit samples fed. Page
     * CRCs, sequence and granules are checked by OggPages; the segment index matches the files.
     */
    @Test
    public void takesBecomeOggOpusAndOggFlacMatchingTheInput() throws Exception {
        float[] input = sweep(48000, 12.5);
        File opus = take(48000, input);
        List<File> files = List.of(new File(opus, "seg-00001.opus"), new File(opus, "seg-00002.opus"));
        OggPages ogg = OggPages.read(files);
        byte[] head = ogg.pages.get(0).packets.get(0);
        assertEquals("OpusHead", new String(head, 0, 8, "US-ASCII"));
        int preSkip = (int) OggPages.le(head, 10, 2);
        assertEquals(preSkip, SessionFiles.preSkip(opus));
        List<SegmentMarker> segments = SessionFiles.readSegments(opus);
        assertEquals(2, segments.size());
        assertEquals(500 * 960L, segments.get(0).granule);
        assertEquals(input.length + preSkip, segments.get(1).granule);
        assertEquals(input.length + preSkip, ogg.pages.get(ogg.pages.size() - 1).granule);
        assertEquals(files.get(1).length(), segments.get(1).bytes);
        assertEquals(new SegmentEnd(12500, true), SessionFiles.readEndInfo(opus));
        OpusDecoder decoder = new OpusDecoder(48000, 1);
        short[] pcm = new short[5760];
        float[] out = new float[input.length + preSkip + 5760];
        int n = 0;
        for (OggPages.Page p : ogg.pages.subList(2, ogg.pages.size())) {
            for (byte[] packet : p.packets) {
                int got = decoder.decode(packet, 0, packet.length, pcm, 0, 5760, false);
                for (int i = 0; i < got; i++) {
                    out[n++] = pcm[i] / 32768f;
                }
            }
        }
        double err = 0;
        double sig = 0;
        for (int i = 4800; i < input.length - 4800; i++) {
            double d = out[i + preSkip] - input[i];
            err += d * d;
            sig += input[i] * input[i];
        }
        assertTrue("SNR " + 10 * Math.log10(sig / err), 10 * Math.log10(sig / err) > 20);

        float[] input16 = sweep(16000, 3);
        File flac = take(16000, input16);
        assertTrue(SessionFiles.usesFlac(flac));
        assertEquals(16000, SessionFiles.sampleRate(flac));
        OggPages pages = OggPages.read(List.of(new File(flac, "seg-00001.oga")));
        assertEquals("fLaC", new String(pages.pages.get(0).packets.get(0), 9, 4, "US-ASCII"));
        int[] decoded = new int[input16.length];
        int at = 0;
        for (OggPages.Page p : pages.pages.subList(2, pages.pages.size())) {
            at += new FlacStreamEncoderTest.FlacReader(p.packets.get(0)).decode(decoded, at);
            assertEquals(at, p.granule);
        }
        int[] expected = new int[input16.length];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (int) Math.rint(input16[i] * 32768.0);
        }
        assertArrayEquals(expected, decoded);
        assertEquals(input16.length, SessionFiles.readSegments(flac).get(0).granule);
        assertEquals(new SegmentEnd(3000, true), SessionFiles.readEndInfo(flac));
    }
}
