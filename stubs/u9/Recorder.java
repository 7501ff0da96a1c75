// Stand-in for the `record` Flutter plugin's AudioRecorder (its IRecorder), the type of RecorderWrapper.f: PCM 16-bit
// capture with android.media.AudioRecord on a thread, written as a WAV file ("wav"), a raw file ("pcm16bits") or
// streamed ("pcm16bits", no path). Other encoders need a platform encoder and are refused. h = isRecording,
// f = isPaused, d = amplitude [current, max] in dBFS, g = stop (the callback gets the path), c = resume,
// b = dispose.
package u9;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class Recorder {
    private final c_2 wrapper;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile double amplitude = -160.0;
    private volatile double maxAmplitude = -160.0;
    private Thread thread;
    private AudioRecord audioRecord;
    private RandomAccessFile out;
    private String path;
    private boolean wav;
    private long dataBytes;
    private int sampleRate;
    private int channels;

    Recorder(c_2 wrapper) {
        this.wrapper = wrapper;
    }

    public synchronized void start(oc.c_2.RecordConfig config) throws IOException {
        boolean stream = config.path == null;
        if (!config.encoder.equals("pcm16bits") && !(config.encoder.equals("wav") && !stream)) {
            throw new IllegalArgumentException("Encoder " + config.encoder + " is not supported here.");
        }
        int channelMask = config.numChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        int frameBytes = 2 * config.numChannels;
        int chunk = Math.max(minSize, config.sampleRate / 50 * frameBytes);
        int source = config.autoGain || config.echoCancel || config.noiseSuppress
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.DEFAULT;
        AudioRecord record = new AudioRecord(source, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                chunk * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("Unable to initialize the AudioRecord.");
        }
        path = config.path;
        wav = config.encoder.equals("wav");
        dataBytes = 0;
        sampleRate = config.sampleRate;
        channels = config.numChannels;
        if (!stream) {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            if (wav) {
                out.write(wavHeader(0));
            }
        }
        audioRecord = record;
        amplitude = -160.0;
        maxAmplitude = -160.0;
        paused = false;
        recording = true;
        record.startRecording();
        thread = new Thread(() -> capture(record, chunk, frameBytes, config.sampleRate, stream), "Recorder");
        thread.start();
        wrapper.stateSink.send(1);
    }

    private void capture(AudioRecord record, int chunk, int frameBytes, int sampleRate, boolean stream) {
        byte[] buffer = new byte[chunk];
        long started = System.nanoTime() / 1_000_000;
        long frames = 0;
        while (recording) {
            if (paused) {
                sleep(20);
                started = System.nanoTime() / 1_000_000 - frames * 1000 / sampleRate;
                continue;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                sleep(5);
                continue;
            }
            updateAmplitude(buffer, read);
            try {
                if (stream) {
                    wrapper.recordSink.send(Arrays.copyOf(buffer, read));
                } else {
                    synchronized (this) {
                        if (out != null) {
                            out.write(buffer, 0, read);
                            dataBytes += read;
                        }
                    }
                }
            } catch (IOException e) {
                recording = false;
            }
            // A read gives at most what the microphone produced in real time; keep to that pace.
            frames += read / frameBytes;
            long ahead = frames * 1000 / sampleRate - (System.nanoTime() / 1_000_000 - started);
            if (ahead > 0) {
                sleep(ahead);
            }
        }
    }

    private void updateAmplitude(byte[] buffer, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
            peak = Math.max(peak, sample);
        }
        double level = peak == 0 ? -160.0 : 20 * Math.log10(peak / 32768.0);
        amplitude = level;
        if (level > maxAmplitude) {
            maxAmplitude = level;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean h() {
        return recording;
    }

    public boolean f() {
        return paused;
    }

    public List<Double> d() {
        return Arrays.asList(amplitude, maxAmplitude);
    }

    public void pause() {
        if (recording && !paused) {
            paused = true;
            wrapper.stateSink.send(0);
        }
    }

    public void c() {
        if (recording && paused) {
            paused = false;
            wrapper.stateSink.send(1);
        }
    }

    public void g(Function1<String, ?> callback) {
        String result = finish();
        if (callback != null) {
            callback.invoke(result);
        }
    }

    public void cancel() {
        String result = finish();
        if (result != null) {
            new File(result).delete();
        }
    }

    public void b() {
        finish();
    }

    /** Stops the capture, completes the file and answers its path (null when nothing was recording to a file). */
    private String finish() {
        Thread running;
        synchronized (this) {
            if (!recording && audioRecord == null) {
                return null;
            }
            recording = false;
            running = thread;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            String result = null;
            if (out != null) {
                try {
                    if (wav) {
                        out.seek(0);
                        out.write(wavHeader(dataBytes));
                    }
                    out.close();
                } catch (IOException e) {
                    // The samples written so far stay in the file.
                }
                out = null;
                result = path;
            }
            paused = false;
            amplitude = -160.0;
            wrapper.stateSink.send(2);
            return result;
        }
    }

    private byte[] wavHeader(long dataLength) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate);
        header.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
