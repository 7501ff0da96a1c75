/*
 * Checks the verdicts LeaseStore keeps in accel.json, read back by a second store on the same
 * file. An accelerator record is reused only for the same sdk and os, a matching or absent
 * dispatch, and an age under 30 days. A firmware record is reused only for the same os, and a
 * passed state only for its dispatch. pruneWaiting drops only the waits whose reason is
 * lease_no_accel.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LeaseStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepsAcceleratorVerdictsForThirtyDaysAndDropsLeaseWaits() throws Exception {
        File file = new File(tmp.getRoot(), "core/accel.json");
        LeaseStore store = new LeaseStore(file);
        long at = 1_700_000_000_000L;
        // One day in milliseconds: 24 * 3600 * 1000.
        long day = 86_400_000L;
        store.putRecord("npu", "slower", "timed", "35", "os1", at, Collections.singletonMap("dispatch", "d1"));
        // Read back from the file: same sdk, os and dispatch within 30 days only.
        LeaseStore reread = new LeaseStore(file);
        // 29 days after the record it is still reusable, but at exactly 30 days it is not, so the
        // age must stay below 30 days.
        assertTrue(reread.isReusable("npu", "35", "os1", at + 29 * day, "d1"));
        // A null dispatch is not compared and still matches.
        assertTrue(reread.isReusable("npu", "35", "os1", at + day, null));
        assertFalse(reread.isReusable("npu", "35", "os1", at + 30 * day, "d1"));
        assertFalse(reread.isReusable("npu", "36", "os1", at + day, "d1"));
        assertFalse(reread.isReusable("npu", "35", "os1", at + day, "d2"));

        // A firmware verdict is judged on the os alone; a passed one on its dispatch.
        store.putRecord("fw", "firmware", "old", "35", "os1", at, Collections.emptyMap());
        // The firmware record matches a different sdk 400 days later, since only the os is
        // compared, and it fails as soon as the os differs.
        assertTrue(store.isReusable("fw", "99", "os1", at + 400 * day, "any"));
        assertFalse(store.isReusable("fw", "35", "os2", at, null));
        LeaseStore.putState(store, "p", "passed", null, Collections.singletonMap("dispatch", "d1"), 4);
        assertTrue(store.isPassed("p", "d1"));
        assertFalse(store.isPassed("p", "d2"));

        // Only waits for a lease that allows the accelerator are dropped.
        LeaseStore.putState(store, "w1", "waiting", "lease_no_accel", null, 8);
        LeaseStore.putState(store, "w2", "waiting", "busy", null, 8);
        // w1 waits for a lease that allows the accelerator and is dropped; w2 waits for another
        // reason and stays.
        store.pruneWaiting();
        assertFalse(store.readStates().containsKey("w1"));
        assertTrue(store.readStates().containsKey("w2"));
    }
}
