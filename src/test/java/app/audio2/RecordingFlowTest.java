/*
 * Runs takes end to end through TakeRig with a config that enables contributions and share_flac,
 * then checks the files the takes leave. A 48 kHz take becomes two Ogg Opus segments whose header,
 * segment index, end info and decoded audio agree with the input sweep. A 16 kHz take becomes a
 * single Ogg FLAC segment whose frames decode to exactly the quantized input samples. Consent is
 * granted once in the constructor, before any take.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.jaredmdobson.concentus.OpusDecoder;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Takes as the recognition listener reports them, recorded by SharingManager's AudioStreamer and RecordingSession. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    private final TakeRig rig;

    /**
     * JUnit 4 builds a new instance for each test, so each test gets its own rig and grant.
     */
    public RecordingFlowTest() throws Exception {
        rig = new TakeRig("recording",
                "{\"contributions\":true,\"upload_trust\":{\"android\":\"capped\"},\"share_join_ms\":0,\"share_flac\":true}");
        rig.cloud.session.store.grant("share-2026-11-07", null);
    }

    @After
    public void tearDown() {
        // Stops the rig's API server after each test.
        rig.api.stop();
    }

    /** A rising sweep, so a lost, doubled or shifted chunk shows. */
    private static float[] sweep(int rate, double seconds) {
        float[] s = new float[(int) (rate * seconds)];
        for (int i = 0; i < s.length; i++) {
            double t = (double) i / rate;
            // The phase 2π(200t + 20t²) gives a frequency of 200 + 40t Hz, rising from 200 Hz to
            // 700 Hz at 12.5 s.
            s[i] = (float) (0.4 * Math.sin(2 * Math.PI * (200 * t + 20 * t * t)));
        }
        return s;
    }

    /**
     * 12.5 s at 48 kHz become Ogg Opus segments of 10 s and 2.5 s that decode to the sweep fed; 3 s at
     * 16 kHz (share_flac) become Ogg FLAC whose frames decode to exactly the 16-bit samples fed. Page
     * CRCs, sequence and granules are checked by OggPages; the segment index matches the files.
     */
    @Test
    public void takesBecomeOggOpusAndOggFlacMatchingTheInput() throws Exception {
        float[] input = sweep(48000, 12.5);
        // rig.take returns the take's folder. 12.5 s at 48 kHz is 600000 samples.
        File opus = rig.take(48000, input);
        List<File> files = List.of(new File(opus, "seg-00001.opus"), new File(opus, "seg-00002.opus"));
        OggPages ogg = OggPages.read(files);
        byte[] head = ogg.pages.get(0).packets.get(0);
        assertEquals("OpusHead", new String(head, 0, 8, "US-ASCII"));
        int preSkip = (int) OggPages.le(head, 10, 2);
        // The pre-skip that SessionFiles reports must equal the one in OpusHead bytes 10-11.
        assertEquals(preSkip, SessionFiles.preSkip(opus));
        List<SegmentMarker> segments = SessionFiles.readSegments(opus);
        assertEquals(2, segments.size());
        // Segment 1 ends at 10 s, which is 500 packets of 960 samples.
        assertEquals(500 * 960L, segments.get(0).granule);
        // The last marker's granule is 600000 plus pre-skip and matches the last page's granule.
        assertEquals(input.length + preSkip, segments.get(1).granule);
        assertEquals(input.length + preSkip, ogg.pages.get(ogg.pages.size() - 1).granule);
        assertEquals(files.get(1).length(), segments.get(1).bytes);
        // 12500 ms is 600000 samples at 48 samples per millisecond; true marks a completed take.
        assertEquals(new SegmentEnd(12500, true), SessionFiles.readEndInfo(opus));
        OpusDecoder decoder = new OpusDecoder(48000, 1);
        short[] pcm = new short[5760];
        float[] out = new float[input.length + preSkip + 5760];
        int n = 0;
        for (OggPages.Page p : ogg.pages.subList(2, ogg.pages.size())) {
            for (byte[] packet : p.packets) {
                int got = decoder.decode(packet, 0, packet.length, pcm, 0, 5760, false);
                for (int i = 0; i < got; i++) {
                    out[n++] = pcm[i] / 32768f;
                }
            }
        }
        double err = 0;
        double sig = 0;
        // 4800 samples (0.1 s) are left out at each end, so encoder edges do not weigh on the SNR.
        for (int i = 4800; i < input.length - 4800; i++) {
            double d = out[i + preSkip] - input[i];
            err += d * d;
            sig += input[i] * input[i];
        }
        assertTrue("SNR " + 10 * Math.log10(sig / err), 10 * Math.log10(sig / err) > 20);

        float[] input16 = sweep(16000, 3);
        File flac = rig.take(16000, input16);
        assertTrue(SessionFiles.usesFlac(flac));
        assertEquals(16000, SessionFiles.sampleRate(flac));
        OggPages pages = OggPages.read(List.of(new File(flac, "seg-00001.oga")));
        // An Ogg FLAC first packet starts with 0x7F, "FLAC", two version bytes and a two-byte
        // header count, so the native fLaC signature sits at offset 9.
        assertEquals("fLaC", new String(pages.pages.get(0).packets.get(0), 9, 4, "US-ASCII"));
        int[] decoded = new int[input16.length];
        int at = 0;
        for (OggPages.Page p : pages.pages.subList(2, pages.pages.size())) {
            // Each audio page carries one FLAC frame. decode writes that frame's samples from
            // index at and returns how many it wrote, so each page granule must equal the running
            // total.
            at += new FlacStreamEncoderTest.FlacReader(p.packets.get(0)).decode(decoded, at);
            assertEquals(at, p.granule);
        }
        int[] expected = new int[input16.length];
        for (int i = 0; i < expected.length; i++) {
            // Expected values are the float samples scaled by 32768 and rounded to nearest, with
            // ties to even. The decoded FLAC must match them exactly.
            expected[i] = (int) Math.rint(input16[i] * 32768.0);
        }
        assertArrayEquals(expected, decoded);
        assertEquals(input16.length, SessionFiles.readSegments(flac).get(0).granule);
        // 3 s at 16 kHz is 48000 samples, which gives 3000 ms.
        assertEquals(new SegmentEnd(3000, true), SessionFiles.readEndInfo(flac));
    }
}
