package ai.quaroren.tajweedformer.core;

/** Cipher primitives on one instance. */
public interface CipherEngine {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    long version();

    /**
     * Takes seconds since the epoch, not milliseconds.
     */
    boolean isValidAt(long epochSeconds);
}
