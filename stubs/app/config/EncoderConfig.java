// Stand-in for the `record` plugin's RecordConfig as its encoders read it, under the name its callers use:
// destination = the output path (null when streaming).
package app.config;

public class EncoderConfig {
    public final String destination;

    public EncoderConfig(String destination) {
        this.destination = destination;
    }
}
