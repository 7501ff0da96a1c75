package ai.quaroren.tajweedformer.core;

/** Cipher primitives on one instance. */
public interface CipherEngine {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    long version();

    /**
     * Raises the stored counter to the value; false when it cannot be stored.
     */
    boolean isValidAt(long epochSeconds);
}
