/*
 * Closeable audio input: sample count, duration, copying samples into a float array, and
 * rewinding.
 */
package app.audio2;

import errors.EncodeException;

public interface AudioSource extends AutoCloseable {
    int sampleCount() throws EncodeException;

    double getDuration();

    void readInto(float[] samples, int count) throws EncodeException;

    void reset();
}
