// Stand-in for media3's Timeline.Period, under the name its callers use: offsetUs = positionInWindowUs.
package media;

public class HttpClient {
    public Object uid;
    public long offsetUs;
}
