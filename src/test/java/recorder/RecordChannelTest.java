/*
 * Exercises the record plugin that MainActivity registers, over its method channel, while
 * Robolectric's AudioRecord shadow feeds a fixed square wave. The test creates a recorder, checks
 * encoder support, listens on its event channel, starts a 16 kHz mono WAV recording, reads the
 * level, then stops and disposes it. It also checks that a call without recorderId, or one made
 * after dispose, fails. The header and length of the resulting file are checked against the sample
 * rate and the data written.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbelor.masahiflibya.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordChannelTest {
    private static final String CHANNEL = "com.llfbandit.record/messages";

    /** The registered record plugin records the microphone to a WAV file and answers each call of its channel. */
    @Test
    public void recordsToAWavFile() throws Exception {
        // A microphone that hears a square wave of amplitude 16384 (-6 dBFS).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first, alternating +16384 and
                // -16384. The i + 1 bound skips a trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // 16384 is half of full scale, 32768, so the level is 20 times log10 of 0.5,
                    // about -6.02 dB.
                    short sample = (short) ((i / 2) % 2 == 0 ? 16384 : -16384);
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                // Reporting the whole requested size fills every read the recorder makes.
                return size;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // The idler runs the main looper's pending tasks, so work the plugin posts there can
        // complete.
        DartExecutor.idler = () -> shadowOf(Looper.getMainLooper()).idle();
        File out = new File(activity.getCacheDir(), "take.wav");

        try {
            // An empty argument map has no recorderId, and the call must fail with error code
            // record.
            dart.invoke(CHANNEL, "isRecording", new HashMap<>());
            throw new AssertionError("a call without recorderId must fail");
        } catch (FlutterException e) {
            assertEquals("record", e.code);
        }
        dart.invoke(CHANNEL, "create", args("encoder", null));
        assertEquals(true, dart.invoke(CHANNEL, "isEncoderSupported", args("encoder", "wav")));
        assertEquals(false, dart.invoke(CHANNEL, "isEncoderSupported", args("encoder", "mp3")));
        // Listening on the event channel named after r1 lets the state events checked at the end
        // reach dart.received.
        dart.invoke("com.llfbandit.record/events/r1", "listen", null);
        Map<String, Object> start = args("path", out.getPath());
        start.put("encoder", "wav");
        start.put("sampleRate", 16000);
        start.put("numChannels", 1);
        dart.invoke(CHANNEL, "start", start);
        assertEquals(true, dart.invoke(CHANNEL, "isRecording", args("encoder", null)));
        // The sleep gives the recording thread time to read samples before the level and the file
        // are checked.
        Thread.sleep(300);
        Map<?, ?> level = (Map<?, ?>) dart.invoke(CHANNEL, "getAmplitude", args("encoder", null));
        assertEquals(-6.02, ((Number) level.get("current")).doubleValue(), 0.01);
        assertEquals(out.getPath(), dart.invoke(CHANNEL, "stop", args("encoder", null)));
        // Idling the main looper again lets anything posted there on stop run before the file is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] wav = Files.readAllBytes(out.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // In the 44-byte WAV header, offset 24 holds the sample rate and offset 40 the data size,
        // which must equal everything after the header.
        assertEquals(16000, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        // At least a tenth of a second of audio: 16000 samples per second times 2 bytes, over 10,
        // is 3200 bytes.
        assertTrue(wav.length - 44 >= 16000 * 2 / 10);
        // Two separate state events, [1] and [2], must have been sent on the recorder's event
        // channel.
        assertTrue(dart.received.contains("com.llfbandit.record/events/r1 [1]"));
        assertTrue(dart.received.contains("com.llfbandit.record/events/r1 [2]"));
        dart.invoke(CHANNEL, "dispose", args("encoder", null));
        try {
            dart.invoke(CHANNEL, "isPaused", args("encoder", null));
            throw new AssertionError("a disposed recorder must not answer");
        } catch (FlutterException e) {
            // After dispose, the id r1 no longer finds a recorder, and the call fails with this
            // message.
            assertEquals("Recorder has not yet been created or has already been disposed.", e.getMessage());
        }
    }

    /**
     * Every call targets recorder r1. The second key carries the call's own argument, often a null
     * encoder that only fills the map.
     */
    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("recorderId", "r1");
        map.put(key, value);
        return map;
    }
}
