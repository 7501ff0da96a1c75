// Stand-in for media3's androidx.media3.exoplayer.source.MediaSourceEventListener, under the name its callers use:
// d = onLoadStarted, x = onLoadCompleted, C = onLoadCanceled, q = onLoadError, e = onUpstreamDiscarded,
// h = onDownstreamFormatChanged.
package o2;

import java.io.IOException;

public interface i0_2 {
    void d(int windowIndex, e0_2 mediaPeriodId, w_2 loadEventInfo, b0_2 mediaLoadData);

    void x(int windowIndex, e0_2 mediaPeriodId, w_2 loadEventInfo, b0_2 mediaLoadData);

    void C(int windowIndex, e0_2 mediaPeriodId, w_2 loadEventInfo, b0_2 mediaLoadData);

    void q(int windowIndex, e0_2 mediaPeriodId, w_2 loadEventInfo, b0_2 mediaLoadData, IOException error,
            boolean wasCanceled);

    void e(int windowIndex, e0_2 mediaPeriodId, b0_2 mediaLoadData);

    void h(int windowIndex, e0_2 mediaPeriodId, b0_2 mediaLoadData);
}
