// Stand-in for a holder media3's HLS playlist tracker reads (DispatchTask kind 20; library role not identified),
// under the name its callers use: value = the held playlist tracker.
package bridge;

public class Holder {
    public Object value;
}
