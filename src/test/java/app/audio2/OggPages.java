/*
 * Parses one or more files as a single continuous Ogg stream into Page records. On the way it
 * asserts that every page starts with the capture pattern and version 0 and that its stored CRC
 * matches. Across file boundaries it also asserts that sequence numbers rise by one, the serial
 * stays the same and granules never fall. Packets are rebuilt from each page's lacing table; le
 * reads little-endian fields and crc computes the Ogg checksum, and both are also used by tests
 * that inspect header bytes.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test reader of Ogg pages: checks each page's capture pattern, CRC and sequence and collects packets. */
final class OggPages {
    /**
     * One parsed page: the header-type flags, the granule position, the stream serial, the page
     * sequence number and the packets that end on it.
     */
    static final class Page {
        int flags;
        long granule;
        int serial;
        int seq;
        final List<byte[]> packets = new ArrayList<>();
    }

    final List<Page> pages = new ArrayList<>();

    /** Reads the files as one stream; page numbers must run on across them. */
    static OggPages read(List<File> files) throws Exception {
        OggPages out = new OggPages();
        for (File f : files) {
            byte[] d = Files.readAllBytes(f.toPath());
            int off = 0;
            while (off < d.length) {
                // Header layout from off: capture pattern at 0, version at 4, flags at 5, granule
                // at 6 (8 bytes), serial at 14, sequence at 18, CRC at 22, segment count at 26 and
                // the lacing table from 27.
                assertEquals("OggS", new String(d, off, 4, "US-ASCII"));
                assertEquals(0, d[off + 4]);
                Page p = new Page();
                p.flags = d[off + 5];
                p.granule = le(d, off + 6, 8);
                p.serial = (int) le(d, off + 14, 4);
                p.seq = (int) le(d, off + 18, 4);
                long stored = le(d, off + 22, 4);
                int laces = d[off + 26] & 0xff;
                // The body begins right after the lacing table; with 3 lacing values it starts at
                // off + 30.
                int body = off + 27 + laces;
                int pos = body;
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                for (int i = 0; i < laces; i++) {
                    int n = d[off + 27 + i] & 0xff;
                    packet.write(d, pos, n);
                    pos += n;
                    // A lacing value under 255 ends a packet; a value of 255 means the packet goes
                    // on in the next lacing segment.
                    if (n < 255) {
                        p.packets.add(packet.toByteArray());
                        packet.reset();
                    }
                }
                // The CRC covers the header and the body up to pos, which is now the end of the
                // page.
                assertEquals("page " + p.seq + " CRC", stored, crc(d, off, pos));
                if (!out.pages.isEmpty()) {
                    Page prev = out.pages.get(out.pages.size() - 1);
                    assertEquals(prev.seq + 1, p.seq);
                    assertEquals(prev.serial, p.serial);
                    // Granules may stay equal, as they do on the header pages, but must never
                    // fall.
                    assertTrue(p.granule >= prev.granule);
                }
                out.pages.add(p);
                // The next page starts directly after this page's body.
                off = pos;
            }
        }
        return out;
    }

    static long le(byte[] d, int off, int n) {
        long v = 0;
        // Bytes are read from the highest one down, so 0x10 0x27 reads as 0x2710 = 10000.
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (d[off + i] & 0xff);
        }
        return v;
    }

    /** Ogg CRC-32: polynomial 0x04C11DB7, no reflection, zero start, CRC field taken as zero. */
    static long crc(byte[] d, int from, int to) {
        int c = 0;
        for (int i = from; i < to; i++) {
            // Bytes 22 to 25 from the page start are the CRC field itself, so they are counted as
            // zero.
            int b = (i - from >= 22 && i - from < 26) ? 0 : d[i] & 0xff;
            c ^= b << 24;
            for (int k = 0; k < 8; k++) {
                // The top bit is shifted out first; when it was set, the polynomial is XORed in
                // after the shift.
                c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04c11db7 : c << 1;
            }
        }
        // The mask turns the signed int into the unsigned 32-bit value that is stored in the page.
        return c & 0xffffffffL;
    }
}
