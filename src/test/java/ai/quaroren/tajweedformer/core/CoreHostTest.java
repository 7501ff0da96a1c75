/*
 * Tests the host callbacks the native core uses for its sealed state. It registers a key store
 * provider if none is present, then builds a CoreHost over an install key store, a counter store
 * and a state file. It checks that sealing hides the plaintext, that opening reverses it and
 * refuses a changed blob, that saving writes the exact bytes through a temporary file, and what
 * removeAll answers.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.counter.InstallKeyStore;
import app.counter.SecureCounterStore;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Collections;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The callbacks the native core makes for its sealed state. */
@RunWith(RobolectricTestRunner.class)
public class CoreHostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sealsSavesAndCountsTheCoreState() throws Exception {
        // Adds the provider only when absent, so a second test in the same run does not add it
        // again.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        File dir = tmp.newFolder();
        File stateFile = new File(dir, "core/state.bin");
        KeyEntry key = new KeyEntry("install", new byte[65], false, Collections.emptyList(), false, false);
        CoreHost host = new CoreHost(new InstallKeyStore(RuntimeEnvironment.getApplication(), dir), key,
                new SecureCounterStore(dir), stateFile, NativeLoader.ALWAYS_FALSE);
        byte[] state = "core state".getBytes("UTF-8");
        byte[] sealed = host.stateSeal(state);
        // ISO-8859-1 maps each byte to one char, so the search sees the raw sealed bytes.
        assertFalse(new String(sealed, "ISO-8859-1").contains("core state"));
        assertArrayEquals(state, host.stateOpen(sealed));
        // Flipping one bit of the first byte must make stateOpen answer null rather than the
        // plaintext.
        sealed[0] ^= 1;
        assertNull(host.stateOpen(sealed));

        host.saveState(sealed);
        assertArrayEquals(sealed, Files.readAllBytes(stateFile.toPath()));
        // The save goes through state.bin.tmp, which must be gone once the file is in place.
        assertFalse(new File(dir, "core/state.bin.tmp").exists());

        // removeAll answers what its callback answers.
        assertFalse(host.removeAll(0));
    }
}
