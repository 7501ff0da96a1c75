package app.audio2;

import java.util.Comparator;

/**
 * Selector 0 takes SessionRecords and uses sessions. Any other selector takes SegmentMarkers and
 * uses index. Passing the other type throws ClassCastException.
 */
public final class SessionComparator implements Comparator {
    public final int selector;

    public SessionComparator(int selector) {
        this.selector = selector;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.selector) {
            case 0:
                SessionRecord sessionRecord1 = (SessionRecord) first;
                SessionRecord sessionRecord2 = (SessionRecord) second;
                return oa.d_2.k(sessionRecord1.sessions, sessionRecord2.sessions);
            default:
                SegmentMarker segmentMarker1 = (SegmentMarker) first;
                SegmentMarker segmentMarker2 = (SegmentMarker) second;
                return oa.d_2.k(segmentMarker1.index, segmentMarker2.index);
        }
    }
}
