// Stand-in for media3's androidx.media3.extractor.text.Subtitle, under the name its callers use:
// g = getNextEventTimeIndex, l = getEventTime, u = getEventTimeCount, r = getCues.
package t3;

import java.util.List;

public interface d_2 {
    int g(long timeUs);

    long l(int index);

    int u();

    List r(long timeUs);
}
