/*
 * A download observer whose only active callback is onFailure. It formats the DownloadResult as a
 * line of key=value pairs and appends it to RecentLog's shared deque, which is capped at 200
 * entries. It then writes the same line to logcat under the tag TJ_DL. All other callbacks do
 * nothing.
 */
package app.config;

import android.util.Log;

import app.zenbenex.BackendChoice;
import app.zenbenex.ChunkStats;
import app.zenbenex.DownloadFailedException;
import app.zenbenex.DownloadProgress;
import app.zenbenex.DownloadResult;
import app.zenbenex.DownloadObserver;
import app.zenbenex.ModelLoadInfo;
import app.zenbenex.SessionInfo;
import app.zenbenex.SessionStats;
import app.zenbenex.ValueHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadLogger implements DownloadObserver {
    @Override
    public final void attach(BackendChoice backendChoice) {
    }

    @Override
    public final void bind(SessionInfo sessionInfo, ChunkStats chunkStats, ValueHolder valueHolder) {
    }

    @Override
    public final void drain(SessionInfo sessionInfo) {
    }

    @Override
    public final void fill(SessionInfo sessionInfo, float[] fArr, int i) {
    }

    @Override
    public final void onFailure(DownloadResult downloadResult) {
        String str = downloadResult.path;
        boolean z = downloadResult.ok;
        long j = downloadResult.networkBytes;
        long j2 = downloadResult.totalBytes;
        long j3 = downloadResult.resumedFrom;
        long j4 = downloadResult.millis;
        boolean z2 = downloadResult.ranged;
        Map map = downloadResult.protocols;
        String str2 = downloadResult.error;
        // Example: "path=a.bin ok=false bytes=512 of=1024 resumed=0 ms=30 ranged=true protocols={}
        // error=timeout". The " error=" part is left off when error is null.
        StringBuilder sb = new StringBuilder("path=");
        sb.append(str);
        sb.append(" ok=");
        sb.append(z);
        sb.append(" bytes=");
        sb.append(j);
        sb.append(" of=");
        sb.append(j2);
        sb.append(" resumed=");
        sb.append(j3);
        sb.append(" ms=");
        sb.append(j4);
        sb.append(" ranged=");
        sb.append(z2);
        sb.append(" protocols=");
        sb.append(map);
        sb.append(str2 != null ? " error=".concat(str2) : "");
        String sb2 = sb.toString();
        ConcurrentLinkedDeque concurrentLinkedDeque = RecentLog.entries;
        concurrentLinkedDeque.add(sb2);
        // Keep only the latest 200 entries.
        while (concurrentLinkedDeque.size() > 200) {
            concurrentLinkedDeque.pollFirst();
        }
        String line = "SDK file ".concat(sb2);
        Intrinsics.checkNotNullParameter(line, "line");
        // A logging failure is swallowed so it can't escape the observer callback; the line is
        // already stored in RecentLog.
        try {
            Log.i("TJ_DL", line);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void onReady(DownloadFailedException downloadFailedException) {
    }

    @Override
    public final void onStop(DownloadProgress downloadProgress) {
    }

    @Override
    public final void prepare(SessionInfo sessionInfo, SessionStats sessionStats) {
    }

    @Override
    public final void release(ModelLoadInfo modelLoadInfo) {
    }
}
