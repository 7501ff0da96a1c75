// Stand-in for the `record` plugin's MediaCodecEncoder.Sample (one chunk of PCM waiting for an input buffer),
// under the name its callers use.
package app.codec;

public class NoOpCollector {
    public final byte[] bytes;
    public int offset;

    public NoOpCollector(byte[] bytes) {
        this.bytes = bytes;
    }
}
