package app.audio2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;

public class SegmentRolloverTest {
    /**
     * 200 s of audio roll over into segments of 10, 20, 40, 60 and again 60 s (ReaskIntervals, as
     * RecordingSession hands it to the Opus encoder and as the FLAC encoder reads it), and a last one
     * with the rest: each file holds just its share of packets / 4096-sample frames, and the reported
     * granule is that of its last page.
     */
    @Test
    public void segmentsFollowThe10_20_40_60SecondPlan() throws Exception {
        File dir = Files.createTempDirectory("rollover").toFile();
        List<OggSegment> opus = new ArrayList<>();
        List<OggSegment> flac = new ArrayList<>();
        OggOpusEncoder opusEncoder = new OggOpusEncoder(n -> new File(dir, String.format("seg-%05d.opus", (Integer) n)),
                ReaskIntervals.MINUTES, 48000, null, s -> { opus.add((OggSegment) s); return Unit.INSTANCE; });
        FlacStreamEncoder flacEncoder = new FlacStreamEncoder(n -> new File(dir, String.format("seg-%05d.oga", (Integer) n)),
                8000, 1, s -> { flac.add((OggSegment) s); return Unit.INSTANCE; });
        float[] second48 = tone(48000);
        float[] second8 = tone(8000);
        for (int s = 0; s < 200; s++) {
            opusEncoder.readInto(second48, second48.length);
            flacEncoder.readInto(second8, second8.length);
        }
        opusEncoder.sampleCount();
        flacEncoder.sampleCount();
        int preSkip = ((OpusEncoder) opusEncoder.encoder).lookahead;

        // Opus: 50 packets of 960 samples a second; the last granule is the input plus the pre-skip.
        check(opus, new long[]{500, 1500, 3500, 6500, 9500}, 960, 200 * 48000 + preSkip);
        // FLAC at 8 kHz: ceil(seconds * 8000 / 4096) frames a segment: 20, 40, 79, 118, 118.
        check(flac, new long[]{20, 60, 139, 257, 375}, 4096, 200 * 8000);
    }

    /** ends: cumulative packets/frames at the end of segments 1..5; segment 6 is the last. */
    static void check(List<OggSegment> segments, long[] ends, int perPacket, long finalGranule) throws Exception {
        assertEquals(6, segments.size());
        long before = 0;
        for (int i = 0; i < 6; i++) {
            OggSegment segment = segments.get(i);
            assertEquals(i + 1, segment.n);
            assertEquals(i == 5, segment.last);
            assertEquals(i < 5 ? ends[i] * perPacket : finalGranule, segment.granule);
            List<OggPages.Page> pages = OggPages.read(List.of(segment.file)).pages;
            assertEquals(segment.granule, pages.get(pages.size() - 1).granule);
            int packets = -(i == 0 ? 2 : 0);   // OpusHead/OpusTags, STREAMINFO/VORBIS_COMMENT
            for (OggPages.Page p : pages) {
                packets += p.packets.size();
            }
            if (i < 5) {
                assertEquals(ends[i] - before, packets);
                before = ends[i];
            }
        }
    }

    static float[] tone(int rate) {
        float[] s = new float[rate];
        for (int i = 0; i < rate; i++) {
            s[i] = (float) (0.3 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return s;
    }
}
