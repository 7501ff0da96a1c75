package app.zenbenex;

/** How a manifest file is stored on the host: as is, gzip-compressed, or encrypted (qle1). */
public enum FileEncoding {
    IDENTITY("identity"),
    GZIP("gzip"),
    QLE1("qle1");

    /** The name the manifest uses. */
    public final String wireName;

    FileEncoding(String wireName) {
        this.wireName = wireName;
    }
}
