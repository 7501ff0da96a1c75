/*
 * Runs a Model, its recognition sessions, accelerator preparation and the Flutter channel against
 * the core built from CoreNative. The model helper opens a core model on a temporary directory,
 * then builds LeaseClient and CoreEngine with Unsafe.allocateInstance and fills in by reflection
 * the fields their methods read. The session test feeds tones and checks frame and segment counts;
 * the accelerator test checks that a prepare the core refuses puts the lease row back to waiting
 * with one failed PromotionInfo event; the channel test plays two recognitions through
 * MainActivity's channels and checks the chunk events and the cancel on stop.
 */
package app.zenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ai.quaroren.tajweedformer.core.CoreConfig;
import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.CoreNative;
import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.KeyEntry;
import ai.quaroren.tajweedformer.core.LeaseClient;
import ai.quaroren.tajweedformer.core.LeaseStore;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import ai.quaroren.tajweedformer.core.NativeState;
import ai.quaroren.tajweedformer.core.PromotionInfo;
import ai.quaroren.tajweedformer.core.StringLambda;
import app.audio.AudioLoader;
import app.cloud.AppConfig;
import app.cloud.AppIdentity;
import app.cloud.CloudManager;
import app.cloud.CloudOptions;
import app.cloud.DeliveryScheduler;
import app.cloud.DeviceInfo;
import app.cloud.UrlTransport;
import app.platform.ZenbenexBridge;
import app.platform.ZenbenexBridgeSessionKt;
import com.obbelor.masahiflibya.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Model on the stand-in core, behind the licence: the stand-in grants no lease, so the engine is
 * set up as CoreEngine's constructor leaves it once a leased core has opened the model, and the
 * lease client only holds the core session (no lease granted).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private CoreEngine engine;
    private ModelInstaller installer;

    /**
     * A sine of amplitude 0.3; a different step gives different audio, which is how the tests tell
     * takes apart.
     */
    private static float[] tone(double step, int n) {
        float[] x = new float[n];
        for (int i = 0; i < n; i++) x[i] = 0.3f * (float) Math.sin(i * step);
        return x;
    }

    /** The first chunk event the Dart side received after the first seen messages, or null. */
    private static String chunk(DartExecutor dart, int seen) {
        // Reads under the list's lock, as events may be appended while the test polls.
        synchronized (dart.received) {
            return dart.received.stream().skip(seen).filter(e -> e.contains("\"type\":\"chunk\"")).findFirst().orElse(null);
        }
    }

    /**
     * allocateInstance skips every constructor and field initializer, so all fields start as null,
     * 0 or false until set by hand.
     */
    private static Object unsafe(Class<?> c) throws Exception {
        Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        u.setAccessible(true);
        return ((sun.misc.Unsafe) u.get(null)).allocateInstance(c);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Builds a Model on an opened core model; accel is passed through as the DecodeOptions
     * accelerator config, null for CPU-only runs.
     */
    private Model model(CoreConfig accel) throws Exception {
        // Fails early with the load error if the native library did not load, since
        // CoreNative.create would fail anyway.
        assertTrue(NativeState.loadError, (Boolean) NativeState.nativeLoaded.getValue());
        dir = tmp.newFolder();
        try (java.io.InputStream tokens = getClass().getResourceAsStream("/ai/quaroren/tajweedformer/v4_tokens.txt")) {
            Files.copy(tokens, new File(dir, "tokens.txt").toPath());
        }
        byte[] manifest = "{\"tokens\":\"tokens.txt\"}".getBytes("UTF-8");
        KeyEntry key = new KeyEntry("install", new byte[65], false, Collections.emptyList(), false, false);
        // The last path entry is the directory holding tokens.txt, which the manifest points at.
        long handle = CoreNative.create(new Object(), key.data, null, new String[]{"none", "none", "none", dir.getPath()}, new byte[16], 0, 0, new int[2]);
        CoreSession session = new CoreSession(handle, key);
        ai.quaroren.tajweedformer.core.Model opened = session.openModel(manifest, "default", 2, 16000, -1, () -> kotlin.Unit.INSTANCE);
        // Built without its constructor, the lease client gets only a lock and the core session as
        // its lease field.
        LeaseClient leases = (LeaseClient) unsafe(LeaseClient.class);
        set(LeaseClient.class, leases, "stateLock", new Object());
        set(LeaseClient.class, leases, "lease", session);
        installer = new ModelInstaller(dir, null, manifest, leases, null);
        // CoreEngine is built the same way, so host, lock, batchSize, chunkMs and streamSupported
        // must all be set before use; chunkMs is read from the opened model.
        engine = (CoreEngine) unsafe(CoreEngine.class);
        set(CoreEngine.class, engine, "host", installer);
        set(CoreEngine.class, engine, "lock", new Object());
        set(CoreEngine.class, engine, "batchSize", 16000);
        set(CoreEngine.class, engine, "chunkMs", CoreNative.chunkMs(opened.getHandle()));
        set(CoreEngine.class, engine, "streamSupported", true);
        // The opened model and a no-op error handler are put straight into the engine's public
        // fields.
        engine.model = opened;
        engine.errorHandler = StringLambda.NOOP_CHECK;
        List<String> tokens = Files.readAllLines(new File(dir, "tokens.txt").toPath());
        ConfigSnapshot config = new ConfigSnapshot(1, "m1", "fam", "rev7", "1", 3, 1, "tokens.txt", "sha", "default",
                List.of("default"), new ArrayList<>(), null, null, "2", null, "s", null);
        ModelBundle2 bundle = new ModelBundle2(dir, config, null, new SymbolTable(0, tokens.toArray(new String[0])),
                new ArrayList<>(List.of("default")), installer);
        DecodeOptions options = new DecodeOptions("default", null, 16000, 2, 1, null, new HashMap(),
                new LinkedHashSet(Head.DEFAULT_HEADS), false, ComputeMode.CPU, accel, "socx", ContextFactory.INSTANCE);
        return new Model(bundle, "default", options, engine, null);
    }

    /**
     * Runs a suspending call from plain Java by blocking the test thread until the coroutine
     * finishes.
     */
    private static Object await(kotlin.jvm.functions.Function2<Object, Object, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @Test
    public void sessionFedAudioGivesFramesComputedFromIt() throws Exception {
        Model model = model(null);
        AudioLoader audio = new AudioLoader();
        try {
            // 4000 Hz is below the accepted range, so opening must throw.
            new OpenSessionBlock(model, 4000, audio).invoke();
            fail("4000 Hz is outside 8000 to 48000");
        } catch (Exception expected) {
        }
        float[][] firstFrames = new float[2][];
        // Two takes on the same model: a session can be opened again once the previous one has
        // completed.
        for (int take = 0; take < 2; take++) {
            RecognitionSession session = (RecognitionSession) new OpenSessionBlock(model, 16000, audio).invoke();
            if (take == 0) {
                try {
                    new OpenSessionBlock(model, 16000, audio).invoke();
                    fail("a second session while one is open");
                } catch (Exception expected) {
                }
            }
            // 48000 samples per take, a slow tone for the first and a fast one for the second.
            float[] x = tone(take == 0 ? 0.05 : 1.5, 48000);
            await((scope, cont) -> session.writeSamples(x, x.length, (Continuation) cont));
            HeadWeights out = (HeadWeights) await((scope, cont) -> session.complete(false, (Continuation) cont));
            // 3 s at 16 kHz: 75 frames of 40 ms, published in 320 ms chunks.
            assertEquals(75, out.valuesPerHead);
            // 75 frames at 8 frames per 320 ms chunk give 9 full chunks and one of 3 frames, so 10
            // segments.
            assertEquals(10, session.segments.size());
            // Keeps the first 38 log-prob values, one frame's worth, for comparing the two takes.
            firstFrames[take] = Arrays.copyOf(out.getValues(Head.LOG_PROBS), 38);
            // No watcher may remain on the model after the session completes.
            assertNull(model.watcher);
        }
        // Different audio must give different frames, so the output is computed from the samples
        // written.
        assertFalse(Arrays.equals(firstFrames[0], firstFrames[1]));
        model.close();
    }

    @Test
    public void acceleratorPrepareWithoutALeaseGoesBackToWaiting() throws Exception {
        List<Object> events = new ArrayList<>();
        LeaseStore rows = new LeaseStore(new File(tmp.newFolder(), "accel.json"));
        CoreConfig accel = new CoreConfig("socx", "/npu", null, null, rows,
                e -> { events.add(e); return kotlin.Unit.INSTANCE; }, () -> 1.0, "os1", () -> 1000L, "disp",
                () -> true, () -> kotlin.Unit.INSTANCE);
        Model model = model(accel);
        // A lease that passed before is compiled again without golden clips; the core holds no
        // lease, so the compile is refused and the row waits for the next try.
        LinkedHashMap states = new LinkedHashMap();
        // A row that passed before, with the dispatch name matching the config's "disp".
        states.put("k", new LinkedHashMap(Map.of("state", "passed", "dispatch", "disp")));
        rows.writeStates(states);
        // Prepare asks the core to compile; with no lease granted the compile is refused.
        model.prepare(engine, accel, "k");
        Map row = (Map) rows.readStates().get("k");
        assertEquals("waiting", row.get("state"));
        assertEquals("qlc_accel_prepare: needs a lease", row.get("why"));
        // Exactly one event is reported, marking the failure at the compile stage with no
        // promotion.
        assertEquals(1, events.size());
        PromotionInfo event = (PromotionInfo) events.get(0);
        assertFalse(event.promoted);
        assertEquals("compile", event.failedAt);
        // The model's status stays unset after the refused prepare.
        assertNull(model.status);
        model.close();
    }

    /**
     * A recognition played through com.obbelor.quran/tajweedformer from MainActivity's channels: begun
     * behind the licence, so the bridge holds an engine on the stand-in core whose request is the client's
     * (built as FailoverEvent builds it, the client itself without a key).
     */
    @Test
    public void channelPlaysARecognitionOfTheAudioGiven() throws Exception {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        String channel = "com.obbelor.quran/tajweedformer";
        // Before a loader is installed the channel reports no key, and start fails with
        // invalid_key.
        assertEquals(Map.of("key", false), dart.invoke(channel, "status", null));
        try {
            dart.invoke(channel, "start", null);
            fail("no key, no recognizer");
        } catch (FlutterException e) {
            assertEquals("invalid_key", e.code);
        }
        Model model = model(null);
        // The client is built without its constructor and given only a sequence counter and a
        // cloud runtime, the fields the request's callbacks use here.
        ModelClient client = (ModelClient) unsafe(ModelClient.class);
        set(ModelClient.class, client, "sequence", new java.util.concurrent.atomic.AtomicLong());
        AppConfig env = new AppConfig(tmp.newFolder(), new AppIdentity("app.test", "1.0", "Test", "1"),
                new DeviceInfo("Pixel_8", null, 14, "14", "ge8", "phone", "shiba", "arm64-v8a"), null, new UrlTransport(),
                new DeliveryScheduler(RuntimeEnvironment.getApplication()), false, System::currentTimeMillis);
        set(ModelClient.class, client, "runtime", new CloudManager(new CloudOptions(null, "http://127.0.0.1:9", List.of()), env));
        DownloadRequest request = new DownloadRequest(null, null, ContextFactory.INSTANCE, null, 1, new ServiceProbe(client, 10),
                new ServiceProbe(client, 11), null, new ResultCallback(client, 4), new CacheEventHandler(client, 1),
                new CacheEventHandler(client, 2), new ServiceProbe(client, 12), new RecitationLambda(client, null, 1),
                new ResultCallback(client, 5));
        // Installs the loader in the bridge's cache, so the channel's calls now reach this model.
        ZenbenexBridgeSessionKt.setCache(ZenbenexBridge.INSTANCE, new ModelLoader(model.owner, request, model));
        assertEquals("default", ((Map) dart.invoke(channel, "modelInfo", null)).get("defaultContext"));
        dart.invoke(channel + "/events", "listen", null);
        // Two takes on the one engine: stopping the first releases its stream, so the second recognises its own audio.
        String firstData = null;
        for (double step : new double[]{0.05, 0.3}) {
            // Only events after this count belong to the current take.
            int seen = dart.received.size();
            assertNull(dart.invoke(channel, "start", Map.of("context", "default")));
            float[] x = tone(step, 48000);
            org.json.JSONArray samples = new org.json.JSONArray();
            for (float v : x) samples.put(v);
            // The samples go over the channel as a JSON array of 48000 floats, 3 s at 16 kHz.
            assertNull(dart.invoke(channel, "push", new org.json.JSONObject().put("samples", samples)));
            // The chunks carry the head frames computed from the pushes: 320 ms of 40 ms frames each.
            for (int i = 0; i < 500 && chunk(dart, seen) == null; i++) {
                // Waits up to 500 × 10 ms, 5 s, for the first chunk to arrive before stopping.
                Thread.sleep(10);
            }
            assertNull(dart.invoke(channel, "stop", null));
            String chunk = chunk(dart, seen);
            // Each event string is the channel name followed by a JSON array, so parsing starts at
            // the first '['.
            org.json.JSONObject heads = new org.json.JSONArray(chunk.substring(chunk.indexOf('['))).getJSONObject(0).getJSONObject("heads");
            // A 320 ms chunk holds 8 frames of 40 ms, each with 38 log-prob values.
            assertEquals(8, heads.getJSONObject("log_probs").getInt("frames"));
            assertEquals(38, heads.getJSONObject("log_probs").getJSONArray("data").length() / 8);
            String data = heads.getJSONObject("log_probs").getJSONArray("data").toString();
            assertFalse(data.equals(firstData));
            firstData = data;
            // Stopping cancels the session: the event jobs end as cancelled, not failed, and pushes are refused.
            await((scope, cont) -> ZenbenexBridge.secondaryJob.join((Continuation) cont));
            assertTrue(ZenbenexBridge.secondaryJob.getCancellationException() instanceof SessionCancelledException);
            try {
                dart.invoke(channel, "push", new org.json.JSONObject().put("samples", samples));
                fail("pushed after stop");
            } catch (FlutterException e) {
                assertEquals("session_closed", e.code);
            }
        }
        // Clears the bridge's cached loader so it no longer refers to this model once it is
        // closed.
        ZenbenexBridgeSessionKt.setCache(ZenbenexBridge.INSTANCE, null);
        model.close();
    }
}
