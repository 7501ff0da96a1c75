/*
 * Encodes 12 s plus 1000 samples of 16 kHz audio, fed in 1600-sample chunks, and collects the
 * finished Ogg FLAC segments from the sink. It then parses their pages and decodes every frame
 * with FlacReader. The decoded samples must equal the input scaled to 16 bits, clamped and rounded
 * as the test computes. This checks the stream header, page flags and granules, frame numbering
 * across segment files, and the constant, verbatim and fixed-predictor subframes.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class FlacStreamEncoderTest {
    /** A 12 s take at 16 kHz: 10 s and 2 s Ogg FLAC segments whose frames decode to exactly the samples fed. */
    @Test
    public void takeBecomesOggFlacSegmentsThatDecodeLosslessly() throws Exception {
        File dir = Files.createTempDirectory("flac").toFile();
        List<OggSegment> done = new ArrayList<>();
        // Segment index 0 is written to seg-00000.oga, index 1 to seg-00001.oga.
        Function1<Object, Object> files = n -> new File(dir, String.format("seg-%05d.oga", (Integer) n));
        Function1<Object, Object> sink = s -> { done.add((OggSegment) s); return Unit.INSTANCE; };
        // The serial 12345 reappears on the first page.
        FlacStreamEncoder encoder = new FlacStreamEncoder(files, 16000, 12345, sink);
        // 193000 samples in all.
        int total = 12 * 16000 + 1000;
        float[] input = new float[total];
        Random random = new Random(7);
        for (int i = 0; i < total; i++) {
            double t = i / 16000.0;
            // 40960 and 49152 are 10 * 4096 and 12 * 4096, so frames 10 and 11 are wholly
            // constant. Frames 12 and 13 hold noise whose 16-bit values are multiples of 4, which
            // leaves two wasted low bits.
            if (i >= 40960 && i < 49152) {
                input[i] = 0.25f;                                    // constant frames
            } else if (i >= 49152 && i < 57344) {
                input[i] = (random.nextInt(2000) - 1000) * 4 / 32768f; // wasted bits, noise (verbatim-ish)
            } else {
                input[i] = (float) (0.6 * Math.sin(2 * Math.PI * 300 * t) + 0.01 * random.nextGaussian());
            }
        }
        // 2.0 * 32768 = 65536, which clamps to 32767; the NaN is expected to decode as 0.
        input[100] = 2f;   // clamps to 32767
        input[101] = Float.NaN;
        // 120 chunks of 1600 samples, then a last one of 1000.
        for (int off = 0; off < total; off += 1600) {
            int n = Math.min(1600, total - off);
            encoder.readInto(Arrays.copyOfRange(input, off, off + n), n);
        }
        // 193000 samples at 16 per millisecond is 12062.5, reported as 12063.
        assertEquals(12063, encoder.sampleCount());

        assertEquals(2, done.size());
        // 40 * 4096 = 163840 samples close the first segment.
        assertEquals(40 * 4096L, done.get(0).granule);   // ceil(10 s * 16000 / 4096) frames
        assertEquals(false, done.get(0).last);
        // The second segment ends on the last sample fed and is the only one flagged last.
        assertEquals(total, done.get(1).granule);
        assertEquals(true, done.get(1).last);

        OggPages ogg = OggPages.read(Arrays.asList(done.get(0).file, done.get(1).file));
        assertEquals(12345, ogg.pages.get(0).serial);
        byte[] head = ogg.pages.get(0).packets.get(0);
        // Flag 2 marks the first page of the stream.
        assertEquals(2, ogg.pages.get(0).flags);
        assertEquals(0x7f, head[0] & 0xff);
        assertEquals("FLAC", new String(head, 1, 4, "US-ASCII"));
        assertEquals("fLaC", new String(head, 9, 4, "US-ASCII"));
        // STREAMINFO starts at byte 17, after the 9-byte Ogg FLAC prefix, the "fLaC" marker and
        // the block header. Its 20-bit sample rate comes after 10 bytes of block and frame sizes,
        // at byte 27. The 5-bit bits-per-sample field, holding bits minus one, starts 23 bits
        // after that.
        assertEquals(16000, (int) (FlacReader.bits(head, 27 * 8, 20)));
        assertEquals(15, (int) FlacReader.bits(head, 27 * 8 + 23, 5));   // 16 bits per sample
        assertEquals(0x84, ogg.pages.get(1).packets.get(0)[0] & 0xff);  // last block, VORBIS_COMMENT

        int[] decoded = new int[total];
        int at = 0;
        long frameNo = 0;
        // The first two pages hold the stream header and the comment block. Each later page
        // carries one frame, and its granule is the number of samples decoded up to the end of
        // that frame.
        for (OggPages.Page p : ogg.pages.subList(2, ogg.pages.size())) {
            assertEquals(1, p.packets.size());
            FlacReader frame = new FlacReader(p.packets.get(0));
            int got = frame.decode(decoded, at);
            // Frame numbers run from 0 without resetting across both segment files.
            assertEquals(frameNo++, frame.frameNumber);
            at += got;
            assertEquals(at, p.granule);
        }
        // Flag 4 marks the last page of the stream.
        assertEquals(4, ogg.pages.get(ogg.pages.size() - 1).flags);
        assertEquals(total, at);
        int[] expected = new int[total];
        for (int i = 0; i < total; i++) {
            float v = input[i];
            // The decoded samples must match this quantisation: NaN becomes 0, values are scaled
            // by 32768, clamped to the 16-bit range and rounded to nearest with ties to even.
            double s = Float.isNaN(v) ? 0 : v * 32768.0;
            expected[i] = s >= 32767 ? 32767 : s <= -32768 ? -32768 : (int) Math.rint(s);
        }
        assertArrayEquals(expected, decoded);
        // The first segment must be smaller than 10 s of raw 16-bit samples, which is 320000
        // bytes.
        assertTrue(Files.size(done.get(0).file.toPath()) < 10 * 16000 * 2);
    }

    /** Decoder of the FLAC frames this encoder makes: one channel, 16 bits, fixed blocking. */
    static final class FlacReader {
        /**
         * d is the whole frame packet, pos a bit offset into it, and frameNumber the number read
         * from the last decoded header.
         */
        final byte[] d;
        int pos;
        long frameNumber;

        FlacReader(byte[] frame) {
            d = frame;
        }

        /**
         * Reads n bits from bit offset at, most significant first, using byte at >> 3 and bit 7 -
         * (at & 7) within it; at = 10 takes the third-highest bit of byte 1.
         */
        static long bits(byte[] d, int at, int n) {
            long v = 0;
            for (int i = 0; i < n; i++, at++) {
                v = (v << 1) | ((d[at >> 3] >> (7 - (at & 7))) & 1);
            }
            return v;
        }

        long read(int n) {
            long v = bits(d, pos, n);
            pos += n;
            return v;
        }

        /**
         * Sign-extends an n-bit two's complement value: with n = 4, 0b1110 = 14 becomes 14 - 16 =
         * -2, and n = 0 reads nothing and yields 0.
         */
        long signed(int n) {
            long v = read(n);
            return n > 0 && (v & (1L << (n - 1))) != 0 ? v - (1L << n) : v;
        }

        /**
         * Reads 0 bits up to and including the terminating 1 and returns how many zeros it saw.
         */
        int unary() {
            int q = 0;
            while (read(1) == 0) {
                q++;
            }
            return q;
        }

        /**
         * Parses the frame header: the 14-bit sync 0x3ffe, fixed blocking, the block size and rate
         * codes, mono, 16 bits, then the coded frame number.
         */
        int decode(int[] out, int at) {
            assertEquals(0x3ffe, read(14));
            assertEquals(0, read(2));
            int bsCode = (int) read(4);
            int rateCode = (int) read(4);
            assertEquals(0, read(4));   // mono
            assertEquals(4, read(3));   // 16 bits
            assertEquals(0, read(1));
            int lead = (int) read(8);
            // more is the count of continuation bytes, the number of leading 1 bits of the first
            // byte minus one. For 0xC2 that is 2 - 1 = 1; the first byte gives 0xC2 & 0x3f = 2,
            // and the continuation byte adds 6 more bits.
            int more = lead < 0x80 ? 0 : Integer.numberOfLeadingZeros(~(lead << 24)) - 1;
            frameNumber = lead & (0x7f >> more);
            for (int i = 0; i < more; i++) {
                frameNumber = (frameNumber << 6) | (read(8) & 0x3f);
            }
            // Code 12 is a full 4096-sample block, and codes 6 and 7 carry the size minus one in 8
            // or 16 bits. The last frame has 193000 - 47 * 4096 = 488 samples, too many for 8
            // bits. Any other code leaves n at -1, which fails at the array allocation.
            int n = bsCode == 12 ? 4096 : bsCode == 6 ? (int) read(8) + 1 : bsCode == 7 ? (int) read(16) + 1 : -1;
            assertEquals(5, rateCode);  // 16 kHz
            // CRC-8 with polynomial 0x07 over every header byte before the CRC; the header ends on
            // a byte boundary, so pos / 8 counts them all.
            int crc8 = 0;
            for (int i = 0; i < pos / 8; i++) {
                crc8 = crc(crc8, d[i], 0x07, 8);
            }
            assertEquals(crc8, read(8));
            // Subframe header: a zero pad bit, then the type, where 0 is constant, 1 is verbatim,
            // and 8 to 12 are fixed predictors of order 0 to 4.
            assertEquals(0, read(1));
            int type = (int) read(6);
            // A set wasted-bits flag is followed by a unary count one less than the number of
            // wasted bits; the samples are then stored with that many fewer bits.
            int wasted = read(1) == 1 ? unary() + 1 : 0;
            int bps = 16 - wasted;
            long[] s = new long[n];
            if (type == 0) {
                Arrays.fill(s, signed(bps));
            } else if (type == 1) {
                for (int i = 0; i < n; i++) s[i] = signed(bps);
            } else {
                int order = type - 8;
                assertTrue(order >= 0 && order <= 4);
                for (int i = 0; i < order; i++) s[i] = signed(bps);
                // Residual method 0 means Rice coding with 4-bit parameters. Then comes a
                // partition order po, giving 2^po partitions of n >> po samples each, with the
                // first shortened by the warm-up samples.
                assertEquals(0, read(2));
                int po = (int) read(4);
                int i = order;
                for (int part = 0; part < 1 << po; part++) {
                    int k = (int) read(4);
                    int count = (n >> po) - (part == 0 ? order : 0);
                    for (int j = 0; j < count; j++, i++) {
                        // A Rice value is the unary quotient shifted left by k plus k raw bits. It
                        // is then folded back to signed: even v becomes v / 2 and odd v becomes
                        // -(v + 1) / 2, so 3 becomes -2.
                        long v = ((long) unary() << k) | read(k);
                        long r = (v & 1) == 0 ? v >> 1 : -((v + 1) >> 1);
                        // Fixed predictors of order 0 to 4 apply the binomial coefficients to the
                        // previous samples.
                        long p = order == 0 ? 0 : order == 1 ? s[i - 1] : order == 2 ? 2 * s[i - 1] - s[i - 2]
                                : order == 3 ? 3 * s[i - 1] - 3 * s[i - 2] + s[i - 3]
                                : 4 * s[i - 1] - 6 * s[i - 2] + 4 * s[i - 3] - s[i - 4];
                        s[i] = p + r;
                    }
                }
            }
            // The frame is padded to a byte boundary, and the CRC-16 with polynomial 0x8005 covers
            // every byte before it.
            pos = (pos + 7) & ~7;
            int crc16 = 0;
            for (int i = 0; i < pos / 8; i++) {
                crc16 = crc(crc16, d[i], 0x8005, 16);
            }
            assertEquals(crc16, read(16));
            // The frame must end exactly at the end of its packet.
            assertEquals(d.length * 8, pos);
            // Shifting left by the wasted count restores the dropped low bits.
            for (int i = 0; i < n; i++) out[at + i] = (int) (s[i] << wasted);
            return n;
        }

        /**
         * Bitwise CRC of one byte, most significant bit first: the byte is xored into the top of
         * the register, shifted out eight times with the polynomial applied on each carry, and
         * masked to width bits.
         */
        static int crc(int c, byte b, int poly, int width) {
            c ^= (b & 0xff) << (width - 8);
            for (int k = 0; k < 8; k++) {
                c = (c & (1 << (width - 1))) != 0 ? (c << 1) ^ poly : c << 1;
            }
            return c & ((1 << width) - 1);
        }
    }
}
