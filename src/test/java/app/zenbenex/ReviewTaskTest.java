/*
 * Drives a review task of kind 1 twice over the same take and page, sharing one handled flag, and
 * checks that the page is counted only once and is saved under the store's reports folder. Ayah
 * 300 lies outside the take's 255 to 257 span, so its mistake and its rule stay out of every
 * total.
 */
package app.zenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cloud.DailyStore;
import app.cloud.Page;
import app.cloud.TakeRecord;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTaskTest {
    /** Kind 1 folds a measured take into a day's page once: span, juz, take outcomes, judged ayahs, rules. */
    @Test
    public void foldsTakeOnce() throws Exception {
        File dir = Files.createTempDirectory("review").toFile();
        // The store's clock is a fixed function that returns a whole number of days in
        // milliseconds, so the day the store reads is the same on every run.
        DailyStore store = new DailyStore(new File(dir, "reports"), () -> 20_000L * 86_400_000L);
        Map perAyah = new LinkedHashMap();
        perAyah.put(255, new ZenbenexResult(true, 0, Collections.emptyList()));
        perAyah.put(256, new ZenbenexResult(false, 2, Arrays.asList("madd")));
        perAyah.put(300, new ZenbenexResult(false, 1, Arrays.asList("ghunna")));
        // The report covers surah 2, ayahs 255 to 257. Of the three per-ayah results, only 256 is
        // wrong, with 2 mistakes and the rule madd.
        TakeRecord take = new TakeRecord(7L, 20_000L, new RecitedReport(2, 255, 257, null, perAyah), Boolean.TRUE, 2, 255, 257, true, true, 0);
        Page page = new Page();
        // Setting the pending entry makes the store treat this page as the open day, so the task's
        // save lands in that day's JSON file.
        store.pendingEntry = new Pair("1924-10-04", page);
        Ref.BooleanRef handled = new Ref.BooleanRef();
        new ReviewTask(take, handled, store, 1).invoke(page);
        // The second invocation uses the same handled flag and must not fold the take again. The
        // counts below stay at one take's worth.
        new ReviewTask(take, handled, store, 1).invoke(page);
        assertTrue(handled.element);
        assertEquals(3, page.ayahs);
        assertEquals(3, page.surahAyahs[2]);
        assertEquals(3, page.reading.juz[3]); // 2:255 lies in juz 3 (starts at 2:253)
        assertEquals("{measured=1, context=1, recovered=1}", page.reading.recitedTakes.toString());
        // Only 255 and 256 are judged: one correct, and one incorrect with 2 mistakes. Ayah 300
        // adds nothing.
        assertEquals("{ayahs=2, correct=1, mistakes=2, first=2, first_correct=1, measured=2, incorrect=1, unpaired=1}", page.reading.judged.toString());
        assertEquals("[madd]", page.dayRules.toString());
        assertTrue(new File(dir, "reports/1924-10-04.json").isFile());
    }
}
