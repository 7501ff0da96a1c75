package app.jobs;

import app.audio2.UploadQueue;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A job run on the upload queue while its drains are held off; kind 17 withdraws every queued recording and pending take list. */
public final class IndexedJob implements Function0<Unit> {
    public final int kind;
    public final Object target;

    public IndexedJob(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        UploadQueue.withdrawAll((UploadQueue) target);
        return Unit.INSTANCE;
    }
}
