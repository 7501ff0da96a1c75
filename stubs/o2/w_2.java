// Stand-in for media3's androidx.media3.exoplayer.source.LoadEventInfo, under the name its callers use (no member
// is read).
package o2;

public class w_2 {
}
