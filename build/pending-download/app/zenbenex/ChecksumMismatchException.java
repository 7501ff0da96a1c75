package app.zenbenex;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Code "checksum_mismatch": a downloaded file whose SHA-256 or size is not the manifest's. */
public final class ChecksumMismatchException extends DetailedException {
    public ChecksumMismatchException(String path) {
        super("checksum_mismatch", MapsKt.mapOf(new Pair("detail", path)), null, 4);
    }
}
