package app.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anti-rollback counter the core keeps through CoreHost.counterGet/counterRaise. */
@RunWith(RobolectricTestRunner.class)
public class SecureCounterStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sealsAndOnlyRaisesTheCounter() throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        File dir = tmp.newFolder();
        SecureCounterStore store = new SecureCounterStore(dir);
        assertEquals(0L, store.version());
        assertTrue(store.isValidAt(7));
        assertEquals(7L, store.version());
        // A lower value is accepted without lowering what is stored.
        assertTrue(store.isValidAt(3));
        assertEquals(7L, new SecureCounterStore(dir).version());
        // The file holds IV, sealed "7" and tag; a changed byte no longer opens.
        byte[] sealed = Files.readAllBytes(store.counterFile.toPath());
        assertEquals(12 + 1 + 16, sealed.length);
        sealed[sealed.length - 1] ^= 1;
        Files.write(store.counterFile.toPath(), sealed);
        assertEquals(-1L, store.version());
        // An unreadable counter is overwritten by the next raise.
        assertTrue(store.isValidAt(8));
        assertEquals(8L, store.version());
    }
}
