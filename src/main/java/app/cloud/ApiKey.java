package app.cloud;

import kotlin.text.Regex;

/** An SDK key as found in the app's settings: the whole value and the id sent as x-qlab-key. */
public final class ApiKey {
    /** A key in arbitrary text; group 1 is the key sent to the server. */
    public static final Regex PATTERN = new Regex("\\b(qlk_v1_[A-Za-z0-9_-]{16,128})\\b");

    public final String value;
    public final String keyId;

    public ApiKey(String value, String keyId) {
        this.value = value;
        this.keyId = keyId;
    }

    /** The key in text, or null when the text holds none. */
    public static ApiKey parse(String text) {
        kotlin.text.MatchResult match = text == null ? null : PATTERN.find(text.trim(), 0);
        return match == null ? null : new ApiKey(match.getValue(), match.getGroupValues().get(1));
    }
}
