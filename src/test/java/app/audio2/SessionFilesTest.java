/*
 * Simulates a crash during recording. A FlacStreamEncoder writes 13 s at 16 kHz and records each
 * finished segment through SessionFiles.writeSegment. The open second segment then loses its last
 * 100 bytes, and a takes list is written. repairSession must cut the torn segment back to whole
 * pages, index it, record an end that is not completed and drop takes that start past that end. A
 * folder holding only an unreadable segment makes it return false and removes the folder.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class SessionFilesTest {
    /** A recording cut by a crash: the torn tail of the open segment is cut at its last whole page, indexed, and the take ends there. */
    @Test
    public void repairKeepsTheWholePagesOfACutSegment() throws Exception {
        File dir = Files.createTempDirectory("repair").toFile();
        // Capture info is written before any segment, as a live session would have it.
        SessionFiles.writeCapture(dir, 0, new ArrayList<>(), 1, 16000);
        Function1<Object, Object> files = n -> new File(dir, String.format("seg-%05d.oga", (Integer) n));
        // Only reported segments reach writeSegment. The checked exception is wrapped because
        // Function1.invoke declares none.
        Function1<Object, Object> done = s -> {
            OggSegment segment = (OggSegment) s;
            try {
                SessionFiles.writeSegment(dir, segment.n, segment.granule, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return Unit.INSTANCE;
        };
        FlacStreamEncoder encoder = new FlacStreamEncoder(files, 16000, 99, done);
        float[] second = new float[16000];
        for (int i = 0; i < second.length; i++) {
            second[i] = (float) (0.3 * Math.sin(2 * Math.PI * 220 * i / 16000.0));
        }
        // At 16 kHz, segment 1 closes at 10 s, which is 40 frames of 4096 samples as checked
        // below. Segment 2 holds the other 3 s and is never closed.
        for (int s = 0; s < 13; s++) {
            encoder.readInto(second, second.length);
        }
        // The app dies here: segment 2 is open and never reported; its last page is torn.
        File open = new File(dir, "seg-00002.oga");
        long whole = open.length();
        try (RandomAccessFile f = new RandomAccessFile(open, "rw")) {
            // Removing 100 bytes leaves the final page short, so its length and CRC no longer
            // hold.
            f.setLength(whole - 100);
        }
        // Three takes are listed; the third starts at 12900 ms, past the point where the repaired
        // audio ends.
        Files.write(new File(dir, "takes.json").toPath(),
                "{\"takes\":[{\"start_ms\":0,\"gap_ms\":0},{\"start_ms\":5000,\"gap_ms\":300},{\"start_ms\":12900,\"gap_ms\":0}]}".getBytes("UTF-8"));

        assertTrue(SessionFiles.repairSession(dir));

        // Reading both files as one stream also checks that the repaired file holds only whole,
        // CRC-valid pages whose sequence runs on from segment 1.
        OggPages pages = OggPages.read(Arrays.asList(new File(dir, "seg-00001.oga"), open));
        long lastGranule = pages.pages.get(pages.pages.size() - 1).granule;
        List<SegmentMarker> segments = SessionFiles.readSegments(dir);
        assertEquals(2, segments.size());
        assertEquals(40 * 4096L, segments.get(0).granule);
        assertEquals(lastGranule, segments.get(1).granule);
        assertEquals(open.length(), segments.get(1).bytes);
        assertTrue(open.length() < whole);
        SegmentEnd end = SessionFiles.readEndInfo(dir);
        assertFalse(end.completed);
        // Duration is the last granule divided by 16 samples per millisecond, rounded down by
        // integer division.
        assertEquals(lastGranule * 1000 / 16000, end.durationMs);
        // The take that starts past the repaired end is dropped.
        assertEquals(2, SessionFiles.readTakes(dir).size());

        File lost = Files.createTempDirectory("lost").toFile();
        // Three bytes cannot hold a whole page, so nothing is kept.
        Files.write(new File(lost, "seg-00001.oga").toPath(), new byte[]{1, 2, 3});
        assertFalse(SessionFiles.repairSession(lost));
        assertFalse(lost.exists());
    }
}
