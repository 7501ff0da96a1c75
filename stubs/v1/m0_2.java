// Stand-in for media3's Timeline.Period, under the name its callers use: e = positionInWindowUs,
// b = getAdGroupIndexAfterPositionUs (no ad groups here, so always -1).
package v1;

public class m0_2 {
    public long e;

    public int b(long positionUs) {
        return -1;
    }
}
