package app.zenbenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Random;
import org.junit.Test;

/** The running part digest a resumed download rests on. */
public class FileDigestTest {
    @Test
    public void digestOfAResumedPartEqualsTheWholeFile() throws Exception {
        byte[] data = new byte[300_000];
        new Random(7).nextBytes(data);
        byte[] want = MessageDigest.getInstance("SHA-256").digest(data);
        File part = File.createTempFile("model", ".part");
        part.deleteOnExit();

        // First attempt: 100 000 bytes hashed while streaming, then the connection is cut at
        // 180 000 bytes on disk.
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data, 0, 180_000);
        }
        FileDigest digest = new FileDigest(part);
        digest.advanceTo(100_000);
        assertEquals(100_000, digest.processedBytes);
        // The resume at byte 180 000 first brings the digest to the part's end.
        digest.seekTo(180_000);
        assertEquals(180_000, digest.processedBytes);
        try (FileOutputStream out = new FileOutputStream(part, true)) {
            out.write(data, 180_000, data.length - 180_000);
        }
        digest.hashRange(digest.processedBytes, part.length());
        assertArrayEquals(want, digest.digest.digest());

        // A part shorter than what was hashed (a seek backwards) rehashes from byte 0; a copied
        // digest carries on from the same point.
        digest.reset();
        digest.advanceTo(250_000);
        digest.seekTo(50_000);
        assertEquals(50_000, digest.processedBytes);
        FileDigest copy = new FileDigest(part);
        copy.copyFrom(digest);
        copy.hashRange(copy.processedBytes, part.length());
        assertArrayEquals(want, copy.digest.digest());
    }
}
