// PRIVATE local stand-in (validation tree only)
package ai.quaroren.tajweedformer.core;
import app.zenbenex.*;
public final class CoreTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final Object a, b, c;
    public CoreTask(ListenerRegistry r, ResumableDownloader d, FileEntry e) { super(0); a = r; b = d; c = e; }
    public CoreTask(int kind, Object x, Object y) { super(0); a = null; b = x; c = y; }
    public Object invoke() {
        if (a instanceof ListenerRegistry && ((ListenerRegistry) a).completed.get()) {
            try { ResumableDownloader.failDownload((FileEntry) c, "cancelled", null); } catch (DownloadFailedException e) { throw new RuntimeException(e); }
        }
        return kotlin.Unit.INSTANCE;
    }
}
