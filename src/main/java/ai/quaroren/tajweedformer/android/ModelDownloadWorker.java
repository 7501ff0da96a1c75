/*
 * A WorkManager job that resumes a pending model download in the background. It loads the stored
 * client config, skips all work when there is no config, no download state file or a closed
 * client, and otherwise runs a session-open task and blocks until it ends. The outcome of that
 * task, or of the error it threw, becomes a RetryOutcome, which then maps to success or a
 * reschedule. Retries are capped by the run attempt count. In debuggable builds the start and the
 * outcome are logged with the process id.
 */
package ai.quaroren.tajweedformer.android;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.config.ConfigLoader;
import app.config.RecentLog;

import app.zenbenex.ModelClient;
import app.zenbenex.RetryOutcome;
import app.zenbenex.SessionOpenTask;
import app.zenbenex.ZenbenexError;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

public final class ModelDownloadWorker extends Worker {
    public ModelDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override // androidx.work.Worker
    public final ListenableWorker.Result doWork() {
        RetryOutcome outcome;
        ConfigLoader configLoader = ConfigLoader.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ModelClient zenbenexModel = configLoader.loadStoredConfig(applicationContext);
        // Without stored config there is nothing to resume, and success ends the work instead of
        // scheduling retries.
        if (zenbenexModel == null) {
            return ListenableWorker.Result.success();
        }
        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, so the log lines are written only in
        // debuggable builds.
        boolean isDebug = (getApplicationContext().getApplicationInfo().flags & 2) != 0;
        if (isDebug) {
            RecentLog recentLog = RecentLog.instance;
            // getRunAttemptCount starts at zero, so the first run logs as run 1.
            String line = "SDK job started in process " + Process.myPid() + " (run " + (getRunAttemptCount() + 1) + ")";
            Intrinsics.checkNotNullParameter(line, "line");
            try {
                Log.i("TJ_DL", line);
            } catch (Throwable ignored) {
            }
        }
        // A closed client or a missing state file means there is no partial download to continue,
        // so the job counts as done without opening a session.
        if (zenbenexModel.closed || !zenbenexModel.downloadStateFile().isFile()) {
            outcome = RetryOutcome.DONE;
        } else {
            try {
                // Lets the compiler accept the catch below; the error comes from the coroutine.
                if (false) {
                    throw (ZenbenexError) null;
                }
                // runBlocking holds this worker thread until the task completes, because doWork
                // must return its result synchronously.
                outcome = (RetryOutcome) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SessionOpenTask(zenbenexModel, null, 0));
            } catch (ZenbenexError e) {
                // Abort errors are retried; any other ZenbenexError discards the partial download
                // and stops for good.
                if (!ModelClient.keepsDownloadState(e)) {
                    zenbenexModel.discardDownload(false);
                    outcome = RetryOutcome.GAVE_UP;
                } else {
                    outcome = RetryOutcome.RETRY;
                }
            } catch (Exception unused) {
                // Any other exception is treated as transient and retried.
                outcome = RetryOutcome.RETRY;
            }
        }
        if (isDebug) {
            RecentLog recentLog = RecentLog.instance;
            int myPid = Process.myPid();
            String line = "SDK job " + outcome + " in process " + myPid;
            Intrinsics.checkNotNullParameter(line, "line");
            try {
                Log.i("TJ_DL", line);
            } catch (Throwable ignored) {
            }
        }
        // The ordinal picks the result: ordinal 0 and ordinal 2 end with success, ordinal 1 may
        // retry, and any further constant throws.
        int ordinal = outcome.ordinal();
        if (ordinal != 0) {
            // Example: with an attempt count of 6 this is run 7, and 7 < 8 gives Retry; with a
            // count of 7, 8 < 8 fails and the job ends with success.
            if (ordinal == 1) {
                // Retry until the eighth run, then stop.
                return getRunAttemptCount() + 1 < 8 ? new ListenableWorker.Result.Retry() : ListenableWorker.Result.success();
            }
            if (ordinal != 2) {
                throw new NoWhenBranchMatchedException();
            }
        }
        return ListenableWorker.Result.success();
    }
}
