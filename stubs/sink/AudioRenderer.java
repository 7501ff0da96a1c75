// Stand-in for media3's MediaCodecAudioRenderer as its sink listener reads it (DispatchTask kind 13), under the name
// its callers use: dispatcher = its event dispatcher.
package sink;

public class AudioRenderer {
    public final Found dispatcher;

    public AudioRenderer(Found dispatcher) {
        this.dispatcher = dispatcher;
    }
}
