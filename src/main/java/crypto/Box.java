package crypto;

import javax.crypto.SecretKey;

/** The AES key that seals the recovery code (AES/GCM). */
public interface Box {
    /** The key; when create is false and there is none, null. */
    SecretKey keyFor(boolean create) throws Exception;
}
