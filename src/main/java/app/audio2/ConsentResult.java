package app.audio2;

/** Consent outcomes with their string labels. */
public enum ConsentResult {
    UNKNOWN("unknown"),
    GRANTED("granted"),
    DECLINED("declined"),
    FINAL("final");

    /**
     * Fixed strings per outcome; keep them stable wherever labels are stored or compared.
     */
    public final String label;

    ConsentResult(String label) {
        this.label = label;
    }
}
