package app.zenbenex;

/** A model file whose content does not match the checksum its manifest gives (reported as verify/hash). */
public final class ChecksumMismatchException extends DetailedException {
    public ChecksumMismatchException(String detail) {
        super("checksum_mismatch", kotlin.collections.MapsKt.mapOf(new kotlin.Pair("detail", detail)), null);
    }
}
