/*
 * Runs one of four deferred actions chosen by kind, casting the three untyped operands differently
 * in each branch. Kind 0 asks a LeaseClient for a lease. Kind 1 runs a two-pass scan over named
 * audio clips, but only while the model's active engine is the given callback and no other scan
 * holds the shared CoreEngine.streamActive flag. Kind 2 fills a caller-supplied tag list from the
 * work database and then returns a second call made with the same id. Every other kind submits a
 * SubmitTask to an executor's delegate and returns its Future.
 */
package ai.quaroren.tajweedformer.core;

import androidx.work.impl.WorkDatabase;

import kotlin.jvm.functions.Function1;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import dao.TagDao;
import database.DatabaseCalls;
import executor.DelegatingExecutor;
import kotlin.collections.CollectionsKt;
import queries.QueryLambda;
import records.KeyFileRecord;
import kotlin.Pair;
import tasks.SubmitTask;
import androidx.work.impl.Processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class CallableTask implements Callable {

    public final int kind;

    public final Object first, second, third;

    /**
     * Dispatches on kind. Kinds 0, 2 and default each return a non-null-path value, while kind 1
     * can return null.
     */
    @Override
    public final Object call() throws ProbeException {

        switch (kind){
case 0:
    LeaseClient l = (LeaseClient) first;
    MediaShareApiHandler r = (MediaShareApiHandler) second;
    Function1 callback = (Function1) third;
    return l.requestLease(r, callback);
case 1: {
    app.zenbenex.Model engine = (app.zenbenex.Model) first;
    CoreCallback computable = (CoreCallback) second;
    Iterable clips = (List) third;
    CoreEngine active = engine.getEngine();
    // ticket and result start null, so kind 1 returns null when the engine is not the active one
    // or another scan already holds the flag.
    WorkerTicket ticket = null;
    Object result = null;
    // The check is by reference identity, so an equal but distinct engine still yields null.
    if (active == computable) {
        CoreEngine core = (CoreEngine) computable;
        // only one scan runs at a time; a concurrent call yields null
        if (CoreEngine.streamActive.compareAndSet(false, true)) {
            try {
                // The cached stream is read and cleared under cacheLock, so two threads can never
                // both take it. It is destroyed only after the lock is released.
                synchronized (CoreEngine.cacheLock) {
                    WorkerTicket primed = CoreEngine.cachedStream;
                    if (primed != null) {
                        CoreEngine.cachedStream = null;
                        ticket = primed;
                        // result is set here only to mark that a stream was taken. It is always
                        // replaced by the GoldenResult once the clip loop finishes.
                        result = ticket;
                    }
                }
                // a primed stream is consumed and destroyed before the direct scan
                if (result != null) {
                    CoreNative.streamDestroy(ticket.deadline);
                }
                Model model = core.model;
                if (model == null) {
                    // Throwing here still runs the finally block, so the streamActive flag is
                    // reset and later scans are not locked out.
                    throw new IllegalStateException("the engine is closed");
                }
                long address = model.getHandle();
                ArrayList firstHits = new ArrayList<>();
                ArrayList secondHits = new ArrayList<>();
                // The capacity is the clip count when clips is a Collection, and 10 otherwise.
                ArrayList rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(clips, 10));
                for (Pair clip : (Iterable<Pair>) clips) {
                    String name = (String) clip.getFirst();
                    float[] samples = (float[]) clip.getSecond();
                    List labels = SignalUtils.labels;
                    // Clips are taken as 16000 Hz audio and resampled to core.batchSize. For
                    // example, 32000 samples with a batchSize of 8000 become 16000 samples.
                    float[] resampled = SignalUtils.resample(samples, 16000, core.batchSize);
                    // Each clip runs twice, with 1 and then 0, on the same resampled buffer. Hits
                    // from every clip build up in the shared firstHits and secondHits lists.
                    rows.add(new KeyFileRecord(name, core.runOneShot(address, 1, resampled, firstHits),
                            core.runOneShot(address, 0, resampled, secondHits)));
                }
                result = new GoldenResult(rows, firstHits, secondHits);
            } finally {
                // The flag is cleared even when a scan throws.
                CoreEngine.streamActive.set(false);
            }
        }
    }
    return result;
}
case 2: {
    Processor processor = (Processor) first;
    ArrayList tags = (ArrayList) second;
    String id = (String) third;
    WorkDatabase db = processor.workDatabase;
    TagDao tagDao = db.x();
    // The tags are appended to the list the caller passed in, so that list is changed as a side
    // effect.
    tags.addAll((List) DatabaseCalls.perform(tagDao.database, true, false, new QueryLambda(id, 19)));
    return db.w().d(id);
}
default: {
    DelegatingExecutor executor = (DelegatingExecutor) first;
    Callable callable = (Callable) second;
    CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) third;

    // The callable and completer go to the delegate inside a SubmitTask built with 21. The caller
    // gets the delegate's Future, not the callable's result.
    Future future = executor.delegate.submit(new SubmitTask(21, callable, completer));
    return future;
}
        }
    }

    /**
     * kind comes last here, but it is the field that picks the branch in call().
     */
    public CallableTask(Object first, Object second, Object third, int kind){
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
