/*
 * Finishes a RecordingSession: running it releases the owner session and then invokes the
 * completion callback of that session's queue.
 */
package app.audio2;

public final class CallbackRunner implements Runnable {
    public final int kind;
    public final RecordingSession owner;

    public CallbackRunner(RecordingSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 and every other kind take the same path, and release comes first, so the callback
        // runs only after release returns.
        switch (kind) {
            case 0: {
                RecordingSession session = this.owner;
                session.release();
                session.queue.completionCallback.invoke();
                break;
            }
            default: {
                RecordingSession session = this.owner;
                session.release();
                session.queue.completionCallback.invoke();
                break;
            }
        }
    }
}
