// Stand-in for the `record` plugin's PCM reader (its AudioRecord wrapper), under the name its callers use:
// record = the AudioRecord, read = the next chunk of 16-bit PCM (empty when nothing was read).
package recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Arrays;

public class AudioSource {
    public final AudioRecord record;
    private final byte[] buffer;

    public AudioSource(AudioConfig config, MediaFormat format) {
        int channelMask = config.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int size = Math.max(AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 2048);
        this.record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, size);
        this.buffer = new byte[size];
    }

    public byte[] read() {
        int n = record.read(buffer, 0, buffer.length);
        return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
    }
}
