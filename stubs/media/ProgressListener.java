// Stand-in for media3's Timeline as ExoPlayerImpl's playback-info handling reads it (DispatchTask kind 7), under the
// name its callers use: isEmpty, fillPeriod = getPeriodByUid(uid, period).
package media;

public interface ProgressListener {
    boolean isEmpty();

    HttpClient fillPeriod(Object uid, HttpClient period);
}
