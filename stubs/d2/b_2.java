// Stand-in for media3's androidx.media3.exoplayer.analytics.AnalyticsListener, under the name its callers use.
package d2;

public interface b_2 {
}
