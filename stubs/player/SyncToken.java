// Stand-in for media3's DecoderCounters (synchronized on before it is read; DispatchTask kind 12), under the name its
// callers use.
package player;

public class SyncToken {
}
