/*
 * Orders UploadItems by seq when selector is 0, and SegmentMarkers by index otherwise.
 */
package app.audio2;

import java.util.Comparator;

public final class SessionComparator implements Comparator {
    public final int selector;

    public SessionComparator(int selector) {
        this.selector = selector;
    }

    @Override
    public int compare(Object first, Object second) {
        // The selector fixes the element type, and an element of the other type throws
        // ClassCastException.
        switch (this.selector) {
            case 0:
                UploadItem sessionRecord1 = (UploadItem) first;
                UploadItem sessionRecord2 = (UploadItem) second;
                // compareValues compares the boxed ints, so seq 2 against seq 5 is negative and
                // the lower seq sorts first.
                return kotlin.comparisons.ComparisonsKt.compareValues(sessionRecord1.seq, sessionRecord2.seq);
            default:
                SegmentMarker segmentMarker1 = (SegmentMarker) first;
                SegmentMarker segmentMarker2 = (SegmentMarker) second;
                return kotlin.comparisons.ComparisonsKt.compareValues(segmentMarker1.index, segmentMarker2.index);
        }
    }
}
