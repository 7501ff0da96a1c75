// Stand-in for media3's AudioSink.AudioTrackConfig handed to the audio event dispatcher (DispatchTask kind 13), under
// the name its callers use.
package sink;

public class TimeoutBlock {
}
