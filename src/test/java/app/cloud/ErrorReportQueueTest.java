package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error report queue: one entry per signature and day, at most 16 a day, kept across launches. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportQueueTest {
    @Test
    public void repeatsAreCountedOnceADayAndTheDailyCapHolds() throws Exception {
        File dir = Files.createTempDirectory("errors").toFile();
        ErrorReportQueue queue = new ErrorReportQueue(dir);
        assertTrue(queue.enqueue("2026-12-16", "config", "http", "server_error", 500, true, new LinkedHashMap<>()));
        assertFalse(queue.enqueue("2026-12-16", "config", "http", "server_error", 500, false, new LinkedHashMap<>()));
        assertEquals(1, queue.queue.size());
        assertEquals(2, queue.queue.get(0).count);
        // Client-local codes never take a slot.
        assertFalse(queue.enqueue("2026-12-16", "config", "http", "cancelled", null, false, new LinkedHashMap<>()));
        for (int i = 1; i < 16; i++) {
            assertTrue(queue.enqueue("2026-12-16", "download", "http", "code_" + i, 500, false, new LinkedHashMap<>()));
        }
        assertFalse(queue.enqueue("2026-12-16", "download", "http", "code_16", 500, false, new LinkedHashMap<>()));
        assertTrue(queue.enqueue("2026-12-17", "download", "http", "code_16", 500, false, new LinkedHashMap<>()));
        // A new process reads the queue back from errors.json.
        assertEquals(17, new ErrorReportQueue(dir).queue.size());
    }
}
