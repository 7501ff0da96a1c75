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

}
