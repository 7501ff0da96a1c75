/*
 * Builds a CoreEngine without running its constructor, streams one second of tone through it
 * twice, then shows that a CPU fallback stream frees the single-stream slot even when it fails.
 * engineBehindTheLicence creates a native core, opens a model through CoreSession, allocates the
 * engine with Unsafe and fills in the fields the stream path reads. Streams share static state on
 * CoreEngine: streamActive marks the one open stream, and cachedStream holds the stream parked on
 * close. The test therefore releases the parked stream, clears cachedStream and closes the model
 * at the end, so later tests start clean.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.zenbenex.Head;
import app.zenbenex.HeadWeights;
import app.zenbenex.SessionOpenEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Streams audio through the engine on the stand-in core. It begins behind the licence: the
 * stand-in grants no lease, so the engine is set up as CoreEngine's constructor leaves it once a
 * leased core has opened the model (model, chunk length, sample rate, error handler).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStreamTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns 16000 samples, one second at 16 kHz, of a 0.3-amplitude sine that advances step
     * radians per sample; the two takes use steps 0.05 and 1.5, so their audio differs.
     */
    private static float[] tone(double step) {
        float[] x = new float[16000];
        for (int i = 0; i < x.length; i++) {
            x[i] = 0.3f * (float) Math.sin(i * step);
        }
        return x;
    }

    /**
     * getField finds only public fields of CoreEngine, so each name passed here must be one;
     * setAccessible is called first so that set is not refused by access checks.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = CoreEngine.class.getField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private CoreEngine engineBehindTheLicence() throws Exception {
        // Everything below needs the JNI library to have loaded; if it has not, the assertion
        // message is the recorded load error.
        assertTrue(NativeState.loadError, (Boolean) NativeState.nativeLoaded.getValue());
        File dir = tmp.newFolder();
        // The manifest names tokens.txt, so the token list from the test resources is copied under
        // that name into the model folder before the model is opened.
        try (java.io.InputStream tokens = getClass().getResourceAsStream("/ai/quaroren/tajweedformer/v4_tokens.txt")) {
            Files.copy(tokens, new File(dir, "tokens.txt").toPath());
        }
        byte[] manifest = "{\"tokens\":\"tokens.txt\"}".getBytes("UTF-8");
        KeyEntry key = new KeyEntry("install", new byte[65], false, Collections.emptyList(), false, false);
        int[] errors = new int[2];
        long handle = CoreNative.create(new Object(), key.data, null, new String[]{"none", "none", "none", dir.getPath()}, new byte[16], 0, 0, errors);
        Model model = new CoreSession(handle, key).openModel(manifest, "default", 2, 16000, -1, () -> kotlin.Unit.INSTANCE);
        // allocateInstance makes a CoreEngine without running any constructor, so every field is
        // null, zero or false until it is set below. A field the stream path needs but that is
        // left unset would only fail once streaming starts.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        CoreEngine engine = (CoreEngine) ((sun.misc.Unsafe) theUnsafe.get(null)).allocateInstance(CoreEngine.class);
        set(engine, "host", new ModelInstaller(dir, null, manifest, null, null));
        set(engine, "lock", new Object());
        set(engine, "batchSize", 16000);
        set(engine, "chunkMs", CoreNative.chunkMs(model.getHandle()));
        // model and errorHandler are assigned directly, while host, lock, batchSize and chunkMs
        // are written through reflection.
        engine.model = model;
        engine.errorHandler = StringLambda.NOOP_CHECK;
        return engine;
    }

    @Test
    public void streamsFramesComputedFromTheAudioOneStreamAtATime() throws Exception {
        CoreEngine engine = engineBehindTheLicence();
        float[][] firstPieces = new float[2][];
        for (int take = 0; take < 2; take++) {
            EngineStream stream = engine.openStream(new LinkedHashSet());
            try {
                // While the first stream is open, a second open must throw SessionOpenEvent,
                // because CoreEngine allows one stream at a time.
                engine.openStream(new LinkedHashSet());
                fail("a second stream while one is open");
            } catch (SessionOpenEvent expected) {
            }
            // 1 s at 16 kHz is 25 frames of 40 ms, in pieces of 320 ms: 8, 8, 8 and 1.
            List pieces = stream.transcribe(tone(take == 0 ? 0.05 : 1.5), 16000);
            assertEquals(4, pieces.size());
            // Each piece is a HeadWeights of 8 frames. LOG_PROBS carries 38 values per frame (8 *
            // 38 = 304), CONF carries 2 per frame, and BOUNDARY is absent, so its values are null.
            HeadWeights first = (HeadWeights) pieces.get(0);
            assertEquals(8, first.valuesPerHead);
            firstPieces[take] = first.getValues(Head.LOG_PROBS);
            assertEquals(8 * 38, firstPieces[take].length);
            assertEquals(8 * 2, first.getValues(Head.CONF).length);
            assertNull(first.getValues(Head.BOUNDARY));
            assertTrue(stream.listModels().isEmpty());
            // Closed, the stream is parked for the next open on this model and thread.
            stream.close();
            assertFalse(CoreEngine.streamActive.get());
            assertNotNull(CoreEngine.cachedStream);
        }
        // The two tones must give different log-probabilities in the first piece, which shows the
        // frames are computed from the audio and are not fixed.
        assertFalse(Arrays.equals(firstPieces[0], firstPieces[1]));

        // A CPU fallback that cannot make its stream still frees the single-stream slot on close.
        CoreEngine.streamActive.set(true);
        int[] errors = new int[2];
        ZenbenexStream accel = new ZenbenexStream(engine, CoreNative.streamCreateOn(engine.model.getHandle(), 0, errors), 9);
        accel.listModels();
        Model model = engine.model;
        // With the model removed, the fallback has nothing to transcribe on and throws
        // IllegalStateException; the model is kept in a local so it can still be closed at the
        // end.
        engine.model = null;
        try {
            accel.transcribe(tone(0.05), 100);
            fail("no model to fall back on");
        } catch (IllegalStateException expected) {
        }
        // close runs after the failed transcribe and must still clear streamActive.
        accel.close();
        assertFalse(CoreEngine.streamActive.get());
        // Releases the stream parked by the last close through its deadline handle, then clears
        // the static slot so later tests find no cached stream.
        CoreNative.streamDestroy(CoreEngine.cachedStream.deadline);
        CoreEngine.cachedStream = null;
        model.close();
    }
}
