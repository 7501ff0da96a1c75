// Stand-in for media3's ExoPlayerImplInternal.PlaybackInfoUpdate, under the name its callers use: acks =
// operationAcks, discontinuity = positionDiscontinuity, reason = discontinuityReason, payload = the PlaybackInfo.
package player;

public class HttpResponse {
    public int acks;
    public boolean discontinuity;
    public int reason;
    public Object payload;
}
