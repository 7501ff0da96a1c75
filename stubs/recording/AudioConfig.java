// Stand-in for the `record` plugin's RecordConfig as its record thread reads it, under the name its callers use.
package recording;

public class AudioConfig {
    public final int sampleRate;
    public final int channels;
    public final String path;

    public AudioConfig(int sampleRate, int channels, String path) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.path = path;
    }
}
