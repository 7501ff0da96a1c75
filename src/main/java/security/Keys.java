package security;

import java.security.KeyPair;

/** The device keys of contributors: one EC P-256 key pair per alias, kept where it cannot be exported. */
public interface Keys {
    /** The key pair under alias, created on first use. */
    KeyPair getKeyPair(String alias) throws Exception;

    /** The public point (0x04 || X || Y) of the key under alias, or null when there is none. */
    byte[] loadEntry(String alias) throws Exception;

    /** An ECDSA (SHA-256) signature of data, DER-encoded, made with the key under alias. */
    byte[] sign(String alias, byte[] data) throws Exception;
}
