/*
 * Clears the shared RecentLog, logs 201 failed downloads and one success through
 * DownloadLogger.onFailure, and checks that only the newest 200 lines remain and how each line is
 * formatted.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import app.zenbenex.DownloadResult;
import java.util.Collections;
import org.junit.Test;

/** The debug download log: one line per file outcome, the latest 200 kept. */
public class DownloadLoggerTest {
    @Test
    public void keepsTheLatest200LinesAndOmitsAMissingError() {
        // RecentLog.entries is static, so it is cleared first to keep lines from other tests out.
        RecentLog.entries.clear();
        DownloadLogger logger = new DownloadLogger();
        for (int i = 0; i < 201; i++) {
            logger.onFailure(new DownloadResult("f" + i + ".bin", "model", 100, 400, 0, false, "timeout", 52, "r1",
                    true, Collections.emptyMap(), "network", 0));
        }
        logger.onFailure(new DownloadResult("ok.bin", "model", 400, 400, 0, true, null, 9, "r1",
                false, Collections.emptyMap(), null, 0));

        // 202 lines were logged and 200 are kept, so f0 and f1 are gone and f2 comes first; the
        // success line has no error= field because its error is null.
        assertEquals(200, RecentLog.entries.size());
        assertEquals("path=f2.bin ok=false bytes=100 of=400 resumed=0 ms=52 ranged=true protocols={} error=timeout",
                RecentLog.entries.peekFirst());
        assertEquals("path=ok.bin ok=true bytes=400 of=400 resumed=0 ms=9 ranged=false protocols={}",
                RecentLog.entries.peekLast());
    }
}
