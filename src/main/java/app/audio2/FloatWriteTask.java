package app.audio2;

public final class FloatWriteTask implements Runnable {
    public final RecordingSession target;
    public final float[] samples;
    public final int offset;
    public final int length;

    public FloatWriteTask(RecordingSession target, float[] samples, int offset, int length) {
        this.target = target;
        this.samples = samples;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final void run() {
        RecordingSession target = this.target;
        float[] samples = this.samples;
        int offset = this.offset;
        int length = this.length;
        try {
            target.writeSamples(samples, offset);
        } finally {
            target.streamToken.addAndGet(-(long) length);
            synchronized (target.stateLock) {
                target.stateLock.notifyAll();
            }
        }
    }
}
