// Stand-in for media3's MediaSourceEventListener.EventDispatcher (R8 merged it with the DRM one), under the name
// its callers use: a = windowIndex, b = mediaPeriodId, c = the listeners; d/k/f = loadStarted/loadCompleted/
// loadCanceled, i = loadError, l = upstreamDiscarded, b = downstreamFormatChanged, each told to every listener.
package h2;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import o2.b0_2;
import o2.e0_2;
import o2.i0_2;
import o2.w_2;

public class f_2 {
    public final int a;
    public final e0_2 b;
    public final CopyOnWriteArrayList<i0_2> c;

    public f_2(CopyOnWriteArrayList<i0_2> listeners, int windowIndex, e0_2 mediaPeriodId) {
        this.c = listeners;
        this.a = windowIndex;
        this.b = mediaPeriodId;
    }

    public void d(w_2 info, b0_2 data) {
        for (i0_2 listener : c) {
            listener.d(a, b, info, data);
        }
    }

    public void k(w_2 info, b0_2 data) {
        for (i0_2 listener : c) {
            listener.x(a, b, info, data);
        }
    }

    public void f(w_2 info, b0_2 data) {
        for (i0_2 listener : c) {
            listener.C(a, b, info, data);
        }
    }

    public void i(w_2 info, b0_2 data, IOException error, boolean wasCanceled) {
        for (i0_2 listener : c) {
            listener.q(a, b, info, data, error, wasCanceled);
        }
    }

    public void l(b0_2 data) {
        for (i0_2 listener : c) {
            listener.e(a, b, data);
        }
    }

    public void b(b0_2 data) {
        for (i0_2 listener : c) {
            listener.h(a, b, data);
        }
    }
}
