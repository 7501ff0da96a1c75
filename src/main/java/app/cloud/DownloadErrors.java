package app.cloud;

/** The codes a server answer carries as the detail of a refusal of the key itself. */
public final class DownloadErrors {
    private DownloadErrors() {
    }

    public static boolean isKnownCode(String code) {
        return code != null && TokenPolicy.isStatusBound(code);
    }
}
