/*
 * Tests a native core session with no lease held. Each test gets a fresh folder holding the v4
 * token list and a one-line manifest naming it. The tests check that only one model is open at a
 * time and that closing is idempotent. They check that lease-bound calls are refused with their
 * error codes, and that the recited log survives only through the sealed state.bin the host
 * writes.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.counter.InstallKeyStore;
import app.counter.SecureCounterStore;
import app.zenbenex.NeedsConnectionException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts behind the licence: a core session created on the stand-in core the way the lease client
 * creates it (FailoverEvent case 0), with no lease held.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fresh folder per test. It is also the fourth path given to CoreNative.create, where
     * tokens.txt is copied for the manifest to name.
     */
    private File dir;
    private CoreSession session;
    private byte[] manifest;

    /** As FailoverEvent case 0 creates it: host callbacks, install key, the sealed state.bin if any. */
    private CoreSession create(byte[] state) {
        KeyEntry key = new KeyEntry("install", new byte[65], false, Collections.emptyList(), false, false);
        CoreHost host = new CoreHost(new InstallKeyStore(RuntimeEnvironment.getApplication(), dir), key,
                new SecureCounterStore(dir), new File(dir, "state.bin"), NativeLoader.ALWAYS_FALSE);
        // The first three paths name a file that is never created.
        String none = new File(dir, "none").getPath();
        int[] errors = new int[2];
        // errors is a two-slot array the native call fills. A handle of 0 means creation failed,
        // which the next line rejects.
        long handle = CoreNative.create(host, key.data, state, new String[]{none, none, none, dir.getPath()}, new byte[16], 0, 0, errors);
        assertNotEquals(0L, handle);
        return new CoreSession(handle, key);
    }

    @Before
    public void createSession() throws Exception {
        // Uses NativeState.loadError as the message, so a missing native library fails here before
        // any core call.
        assertTrue(NativeState.loadError, (Boolean) NativeState.nativeLoaded.getValue());
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        dir = tmp.newFolder("core");
        // With no state the core starts with an empty recited log.
        session = create(null);
        // The model's token list: the SDK's own v4 list ("token id" a line).
        try (java.io.InputStream tokens = getClass().getResourceAsStream("/ai/quaroren/tajweedformer/v4_tokens.txt")) {
            Files.copy(tokens, new File(dir, "tokens.txt").toPath());
        }
        manifest = "{\"model_id\":\"m\",\"tokens\":\"tokens.txt\"}".getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void opensOneModelAtATimeWithItsTokens() {
        AtomicInteger released = new AtomicInteger();
        // The callback counts releases, so the test can tell how often closing ran it.
        Model model = session.openModel(manifest, "default", 2, 16000, -1, () -> {
            released.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(38, model.tokenNames().size());
        assertEquals(Arrays.asList("<blk>", "|", "ا"), model.tokenNames().subList(0, 3));
        try {
            // While the first model is open a second open is refused with -11 and the "busy"
            // message.
            session.openModel(manifest, "default", 2, 16000, -1, () -> kotlin.Unit.INSTANCE);
            fail("a second model on a busy core");
        } catch (CoreException e) {
            assertEquals(-11, e.code);
            assertEquals("qlc_model_open: busy", e.getMessage());
        }
        model.close();
        // The second close must not run the release callback again, so the count stays at 1.
        model.close();
        assertEquals(1, released.get());
        try {
            model.tokenNames();
            fail("a closed model");
        } catch (CoreException e) {
            assertEquals(-100, e.code);
        }
        // Once closed, a new model opens, showing that the busy slot was freed.
        session.openModel(manifest, "default", 2, 16000, -1, () -> kotlin.Unit.INSTANCE).close();
    }

    @Test
    public void grantsNothingWithoutALease() {
        LeaseStatus status = session.readLeaseStatus();
        assertFalse(status.hasLease || status.valid);
        assertFalse(session.isAccelAllowed());
        assertFalse((Boolean) session.getLeaseGrace().getFirst());
        Model model = session.openModel(manifest, "default", 2, 16000, -1, () -> kotlin.Unit.INSTANCE);
        try {
            // Without a lease, preparing "npu" fails with -5, and toPublicException turns that
            // into NeedsConnectionException.
            session.prepareAccel(model, "npu", null);
            fail("NPU prepared without a lease");
        } catch (CoreException e) {
            assertEquals(-5, e.code);
            assertTrue(e.getMessage(), e.getMessage().startsWith("qlc_accel_prepare: needs a lease"));
            assertTrue(e.toPublicException() instanceof NeedsConnectionException);
        }
        try {
            // A lease without the licensor's signature is refused with -6.
            session.acceptLease(new byte[32], manifest, "build");
            fail("a lease the licensor did not sign");
        } catch (CoreException e) {
            assertEquals(-6, e.code);
        }
        assertFalse(session.acceptRefusal("key", new byte[8]));
        session.close();
        try {
            session.readLeaseStatus();
            fail("a closed session");
        } catch (CoreException e) {
            // After close, the session's calls fail with the qlc_tick message.
            assertEquals("qlc_tick: closed", e.getMessage());
        }
    }

    @Test
    public void keepsTheRecitedLog() throws Exception {
        // openRecited returns an id whose begin stays recorded until finishRecited moves it to the
        // done list.
        Long id = session.openRecited();
        assertTrue(session.hasRecitedBegin(id));
        // 86400 × 3 = 259200 seconds, which gives day 3.
        RecitedResult result = session.finishRecited(0, 86400L * 3);
        assertFalse(result.found);
        assertEquals(3L, result.day);
        assertEquals(1, session.listRecitedDone().size());
        assertEquals(id, ((kotlin.Pair) session.listRecitedDone().get(0)).getFirst());
        assertFalse(session.hasRecitedBegin(id));
        session.close();
        // The log lives in the state the host sealed into state.bin; a rolled-back or changed file
        // starts an empty log.
        byte[] state = Files.readAllBytes(new File(dir, "state.bin").toPath());
        CoreSession again = create(state);
        assertEquals(id, ((kotlin.Pair) again.listRecitedDone().get(0)).getFirst());
        // Opening and finishing on the reloaded session seals a newer state.bin, so the earlier
        // bytes now count as rolled back.
        again.openRecited();
        again.finishRecited(0, 0L);
        assertEquals(0, create(state).listRecitedDone().size());
    }
}
