// Stand-in for media3's androidx.media3.extractor.text.CuesWithTiming, under the name its callers use: the cues
// with their start time and duration in microseconds.
package t3;

import java.util.List;

public class a_2 {
    public final List<x1.b_2> cues;
    public final long startTimeUs;
    public final long durationUs;

    public a_2(List<x1.b_2> cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
