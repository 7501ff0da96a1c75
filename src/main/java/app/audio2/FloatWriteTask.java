/*
 * Writes one block of float samples to a RecordingSession at the given rate. It then takes length
 * back off the session's streamToken counter and wakes every thread waiting on stateLock.
 */
package app.audio2;

public final class FloatWriteTask implements Runnable {
    public final RecordingSession target;
    public final float[] samples;
    public final int sampleRate;
    public final int length;

    public FloatWriteTask(RecordingSession target, float[] samples, int sampleRate, int length) {
        this.target = target;
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.length = length;
    }

    @Override
    public final void run() {
        RecordingSession target = this.target;
        float[] samples = this.samples;
        int sampleRate = this.sampleRate;
        int length = this.length;
        try {
            target.writeSamples(samples, sampleRate);
        } finally {
            target.streamToken.addAndGet(-(long) length);
            synchronized (target.stateLock) {
                target.stateLock.notifyAll();
            }
        }
    }
}
