/*
 * Drives OggOpusEncoder with 12 s of a 440 Hz tone fed in 4800-sample chunks and collects the
 * segments it reports through the sink callback. It then reads both segment files back as one Ogg
 * stream with OggPages and checks the segment split, the bitrate each segment got from the bitrate
 * callback, the OpusHead and OpusTags header pages, and the page granules. Finally it decodes
 * every audio packet with Concentus and compares the result with the input by signal-to-noise
 * ratio.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.jaredmdobson.concentus.OpusDecoder;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class OggOpusEncoderTest {
    /** A 12 s take at 48 kHz goes into a 10 s segment and a 2 s one; decoded, it is the tone that went in. */
    @Test
    public void takeBecomesOggOpusSegmentsThatDecodeToTheInput() throws Exception {
        File dir = Files.createTempDirectory("opus").toFile();
        List<OggSegment> done = new ArrayList<>();
        // The callbacks are Kotlin function types, so the segment number arrives as an Object and
        // is cast. The name pads it to five digits, so segment 1 becomes seg-00001.opus.
        Function1<Object, Object> files = n -> new File(dir, String.format("seg-%05d.opus", (Integer) n));
        // Returning Unit.INSTANCE satisfies the Object return type of a Kotlin Unit-returning
        // callback.
        Function1<Object, Object> sink = s -> { done.add((OggSegment) s); return Unit.INSTANCE; };
        // The controller lowers the bitrate after the first segment.
        Function1<Object, Object> bitrate = n -> (Integer) n == 1 ? 192000 : 64000;
        OggOpusEncoder encoder = new OggOpusEncoder(files, ReaskIntervals.MINUTES, 48000, bitrate, sink);
        int total = 12 * 48000;
        float[] input = new float[total];
        for (int i = 0; i < total; i++) {
            input[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        // 4800 samples is 0.1 s at 48 kHz, so 120 calls cover the 576000 samples exactly and the
        // last slice ends at total.
        for (int off = 0; off < total; off += 4800) {
            encoder.readInto(Arrays.copyOfRange(input, off, off + 4800), 4800);
        }
        // The expected 12000 is the 576000 samples at 48 samples per millisecond. The segment
        // checks come after this call.
        assertEquals(12000, encoder.sampleCount());

        assertEquals(2, done.size());
        assertEquals(1, done.get(0).n);
        assertEquals(false, done.get(0).last);
        // Segment 1 ends after 500 packets of 960 samples (20 ms each), which is 480000 samples or
        // 10 s.
        assertEquals(500 * 960L, done.get(0).granule);
        assertEquals(192000, done.get(0).bitrate);
        assertEquals(true, done.get(1).last);
        assertEquals(64000, done.get(1).bitrate);

        OggPages ogg = OggPages.read(Arrays.asList(done.get(0).file, done.get(1).file));
        OggPages.Page head = ogg.pages.get(0);
        // Ogg header-type flag 2 marks the beginning-of-stream page. Flag 4, checked on the last
        // page, marks end of stream.
        assertEquals(2, head.flags);
        byte[] opusHead = head.packets.get(0);
        assertEquals("OpusHead", new String(opusHead, 0, 8, "US-ASCII"));
        // In OpusHead, byte 9 is the channel count (1 for mono), bytes 10-11 the pre-skip and
        // bytes 12-15 the input sample rate, all little-endian.
        assertEquals(1, opusHead[9]);
        int preSkip = (int) OggPages.le(opusHead, 10, 2);
        assertEquals(48000, OggPages.le(opusHead, 12, 4));
        assertTrue(new String(ogg.pages.get(1).packets.get(0), "UTF-8").startsWith("OpusTags"));
        OggPages.Page last = ogg.pages.get(ogg.pages.size() - 1);
        assertEquals(4, last.flags);
        // The final granule also counts the pre-skip samples a decoder discards, so it is 576000
        // plus preSkip.
        assertEquals(total + preSkip, last.granule);

        OpusDecoder decoder = new OpusDecoder(48000, 1);
        short[] pcm = new short[5760];
        // A spare second of room lets the decoded output run past input plus pre-skip without
        // overflowing.
        float[] out = new float[total + preSkip + 48000];
        int n = 0;
        long packets = 0;
        // Pages 0 and 1 hold the two header packets, so audio starts at page 2.
        for (OggPages.Page p : ogg.pages.subList(2, ogg.pages.size())) {
            for (byte[] packet : p.packets) {
                // 5760 samples is the longest Opus frame, 120 ms at 48 kHz, so pcm holds any
                // single decoded packet.
                int got = decoder.decode(packet, 0, packet.length, pcm, 0, 5760, false);
                for (int i = 0; i < got; i++) {
                    out[n++] = pcm[i] / 32768f;
                }
                packets++;
            }
            // Each audio page ends where its packets end.
            if (p != last) {
                // Granules run on across the segment files, so a page that ends after k packets
                // has granule k*960. The last page is skipped because its granule is total plus
                // preSkip.
                assertEquals(packets * 960, p.granule);
            }
        }
        double err = 0;
        double sig = 0;
        // The first and last second are left out so edge effects do not count. The output is
        // shifted by preSkip to line up with the input.
        for (int i = 48000; i < total - 48000; i++) {
            double d = out[i + preSkip] - input[i];
            err += d * d;
            sig += input[i] * input[i];
        }
        // Above 20 dB, the error energy is less than a hundredth of the signal energy.
        assertTrue("SNR too low: " + 10 * Math.log10(sig / err), 10 * Math.log10(sig / err) > 20);
    }
}
