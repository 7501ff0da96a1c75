package app.zenbenex;

import java.util.List;

/**
 * Extends AutoCloseable, so instances can be released with try-with-resources.
 */
public interface Transcriber extends AutoCloseable {
    List transcribe(float[] samples, int sampleRate) throws EngineFailedException;

    Backend openSession();

    List listModels() throws EngineFailedException;

    int getFrameCount();

    /** The frame the stream restarted from when it last restarted, else null. */
    default Integer getMaxT() {
        return null;
    }

    /** Makes the stream ready for a new take; a stream that keeps no state does nothing. */
    default void reset() {
    }

}
