package app.cloud;

import kotlin.text.Regex;

/** The config's sdk_latest: the newest SDK version, how strongly to update, and where to read about it. */
public final class SdkLatest {
    public static final Regex VERSION_PATTERN = new Regex("^[0-9]{1,4}(\\.[0-9]{1,4}){0,3}$");

    public final String version;
    public final String severity;
    public final String url;

    public SdkLatest(String version, String severity, String url) {
        this.version = version;
        this.severity = severity;
        this.url = url;
    }
}
