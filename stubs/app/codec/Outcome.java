// Stand-in for the `record` plugin's encoder interface as its record thread drives it (DispatchTask kind 8), under
// the name its callers use: open = start encoding, write = feed PCM.
package app.codec;

public interface Outcome {
    void open();

    void write(byte[] pcm);
}
