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

    @Override
    void close();

    /** Releases the stream of a cancelled take, as close does. */
    default void reset() {
        close();
    }

}
