package app.zenbenex;

import java.util.Base64;

/**
 * The signed remote config's built-in trusted key (raw Ed25519 public key bytes): a setting, the
 * tajweedformer.config_key property in base64. Without it the key is empty, and no signed config
 * verifies.
 */
public final class Endpoint {
    public static final byte[] DEFAULT = Base64.getDecoder().decode(System.getProperty("tajweedformer.config_key", ""));

    private Endpoint() {
    }
}
