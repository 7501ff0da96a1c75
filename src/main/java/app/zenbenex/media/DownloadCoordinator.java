package app.zenbenex.media;

import java.util.Map;

/**
 * The install certificate role: the certificate text as received (value) and the key/value claims
 * read from its payload (exp, install, att, recheck). AppUtils.parseCertificate builds it.
 */
public final class DownloadCoordinator {
    public final String value;
    public final Map<String, String> claims;

    public DownloadCoordinator(String value, Map<String, String> claims) {
        this.value = value;
        this.claims = claims;
    }
}
