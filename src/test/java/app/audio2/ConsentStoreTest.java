/*
 * Checks that ConsentStore keeps a grant in its JSON file across new instances and that
 * finalizeConsent moves it to FINAL, taking its times from a clock the test controls.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import kotlin.jvm.functions.Function0;
import org.junit.Test;

public class ConsentStoreTest {
    /** Consent given is kept across restarts; withdrawing makes it final and marks the uploads below it for deletion. */
    @Test
    public void consentIsStoredAndWithdrawn() throws Exception {
        File file = new File(Files.createTempDirectory("consent").toFile(), "sharing/state.json");
        long[] now = {1_800_000_000_000L};
        // The clock yields milliseconds, but decidedAt is kept in whole seconds, so
        // 1,800,000,000,000 ms reads back as 1,800,000,000.
        Function0<Object> clock = () -> now[0];
        ConsentStore store = new ConsentStore(file, clock);
        assertFalse(store.isGranted());
        store.grant("share-2026-11-07", "ab12");
        store.grant("share-2026-12-01", "cd34");

        // A second grant while consent is already granted replaces the version and text hash but
        // does not count as a change, so changes stays at 1.
        ConsentStore reread = new ConsentStore(file, clock);
        assertTrue(reread.isGranted());
        assertEquals("share-2026-12-01", reread.consentVersion);
        assertEquals("cd34", reread.consentTextSha256);
        assertEquals(1, reread.changes);
        assertEquals(Long.valueOf(1_800_000_000L), reread.decidedAt);

        // Five seconds later, so the withdrawal's decidedAt becomes 1,800,000,005.
        now[0] += 5000;
        reread.finalizeConsent();
        ConsentStore after = new ConsentStore(file, clock);
        assertEquals(ConsentResult.FINAL, after.consent);
        // FINAL is not a grant, and the withdrawal counts as a second change.
        assertFalse(after.isGranted());
        assertEquals(2, after.changes);
        assertEquals(2, after.deletedBelow);
        assertTrue(after.deletionUnfinished);
        assertEquals(Long.valueOf(1_800_000_005L), after.decidedAt);
    }
}
