package app.cloud;

import app.zenbenex.EventBuilder;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A model file body that counts the bytes read; finish (run when the response closes) adds them and
 * the transfer time since the answer arrived to the host's day (HistogramRecorder). Errors of that
 * bookkeeping are dropped so the download never fails for it.
 */
public final class CountingInputStream extends FilterInputStream {
    private final EventBuilder counter;
    private final long startNanos;
    private long count;
    private boolean finished;

    public CountingInputStream(EventBuilder counter, InputStream in, long startNanos) {
        super(in);
        this.counter = counter;
        this.startNanos = startNanos;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            count += n;
        }
        return n;
    }

    /** Records the transfer once. */
    public void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        try {
            DailyStore store = (DailyStore) counter.encodedPayload;
            if (store != null) {
                store.update((String) counter.transportName, false, new HistogramRecorder(count, System.nanoTime() - startNanos));
            }
        } catch (RuntimeException ignored) {
        }
    }
}
