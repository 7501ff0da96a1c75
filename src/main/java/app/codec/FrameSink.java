package app.codec;

/**
 * Accepts raw audio frames and feeds them into an encoder.
 */
public interface FrameSink {

    /** Configures and starts the underlying encoder. */
    void start();

    /** Feeds a chunk of raw data into the encoder. */
    void feed(byte[] data);

    /** Stops the encoder. */
    void stop() throws InterruptedException;
}
