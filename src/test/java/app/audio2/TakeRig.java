/*
 * Builds a CloudManager against a local ApiServer in a temporary directory, with a signed config
 * carrying the caller's flags. It replaces signedClient with an AttestationManager by reflection,
 * fetches a token, and hands the config GET's answer to the config store, so the runtime starts
 * with those flags. take() then pushes audio through an InferenceEventForwarder as one session and
 * waits for a new outbox folder holding end.json. The constructor sets up the cloud and outbox
 * that feed and take both rely on.
 */
package app.audio2;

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
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import kotlin.Unit;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;
import server.CloudRoutes;

/**
 * What RecordingFlowTest and SharingFlowTest share: the cloud runtime on the stand-in server with a signed config
 * holding the given flags, and takes fed through the recognition listener.
 */
final class TakeRig {
    final File dir;
    final ApiServer api;
    final CloudManager cloud;
    final File outbox;

    /**
     * flags is pasted verbatim as the JSON value of "flags", so it must be the text of a JSON
     * object such as {"x":true}.
     */
    TakeRig(String name, String flags) throws Exception {
        dir = Files.createTempDirectory(name).toFile();
        api = ApiServer.start(new File(dir, "server"));
        outbox = new File(dir, "app/outbox");
        // A fresh AES key for each rig, returned by the create -> box lambda whatever it is asked
        // for.
        SecretKey box = KeyGenerator.getInstance("AES").generateKey();
        AppConfig config = new AppConfig(new File(dir, "app"), new AppIdentity("app.test", "1.0", null, "1"),
                new DeviceInfo("Pixel 8", null, 14, "14", "8g", "Google", null, "arm64-v8a"), null, new UrlTransport(),
                new DeliveryScheduler(RuntimeEnvironment.getApplication()), false, System::currentTimeMillis, s -> Unit.INSTANCE,
                () -> "built_in", new ContributorStoreTest.MemoryKeys(), create -> box, () -> "en", () -> null);
        CloudRoutes routes = CloudRoutes.of(api);
        cloud = new CloudManager(new CloudOptions(null, api.baseUrl(), List.of(routes.publicKey())), config);
        // Behind the SDK key: the attestation manager CloudManager builds from the key's auth object.
        java.lang.reflect.Field signed = CloudManager.class.getField("signedClient");
        signed.setAccessible(true);
        // The replacement uses the test key, so getToken below can fetch a token from the server.
        signed.set(cloud, new AttestationManager(cloud.pipeline, new ApiKey("test", "test"), config.identity, cloud.cloudDir,
                null, config.timeSource, () -> null, () -> Unit.INSTANCE));
        // expires_at is in epoch seconds, one day (86400 s) after now; setConfig must come before
        // the GET so the fetched body carries these flags.
        routes.setConfig("{\"v\":1,\"expires_at\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"flags\":" + flags + "}");
        String token = cloud.signedClient.getToken(false).token;
        // The token is fetched first because the config GET is sent with it as TokenAuth.
        cloud.configStore.applyResponse(MediaShareApiHandler.sendRequest(cloud.pipeline, "GET", "/v1/config", new TokenAuth(token), null, null, null, 0xD0));
    }

    /** A take fed through the recognition listener; returns the take's folder once closed. */
    File take(int rate, float[] audio) throws Exception {
        // Folders already in the outbox are recorded, so an earlier take from the same rig is not
        // mistaken for this one.
        List<String> known = outbox.exists() ? Arrays.asList(outbox.list()) : List.of();
        feed(rate, audio);
        // Polls up to 400 times at 25 ms, about 10 seconds, and returns the first new folder that
        // holds end.json.
        for (int i = 0; i < 400; i++) {
            for (File session : outbox.listFiles(f -> !known.contains(f.getName()) && new File(f, "end.json").exists())) {
                return session;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no closed take in " + Arrays.toString(outbox.list()));
    }

    /** Start, samples in 100 ms chunks, end, as InferenceEventForwarder gets them. */
    void feed(int rate, float[] audio) throws Exception {
        InferenceEventForwarder listener = new InferenceEventForwarder(cloud, () -> "built_in", b -> Unit.INSTANCE);
        SessionInfo info = new SessionInfo(1, "m", "read", Backend.CPU, rate, System.currentTimeMillis(), "v4", null, "abc");
        // drain, fill and prepare carry the session's start, its samples and its end, in that
        // order, all with the same SessionInfo.
        listener.drain(info);
        // Chunks are rate / 10 samples, 100 ms; at 16000 Hz that is 1600 samples, and the last
        // chunk is cut at audio.length, so it may be shorter.
        for (int off = 0; off < audio.length; off += rate / 10) {
            listener.fill(info, Arrays.copyOfRange(audio, off, Math.min(audio.length, off + rate / 10)), rate);
        }
        // The duration goes into SessionStats both as seconds and as milliseconds; 24000 samples
        // at 16000 Hz give 1.5 and 1500.
        double seconds = (double) audio.length / rate;
        listener.prepare(info, new SessionStats(seconds, 1, 10, "finished", Backend.CPU, 100, 10, new HashMap<>(),
                (long) (seconds * 1000), 1000, "USER"));
    }
}
