// Stand-in for the `record` plugin's RecordThread as its capture loop reads it (DispatchTask kind 8), under the name
// its callers use: factory().create = the encoder and its format for the config, active = the running reader,
// pauseRequest/paused/resume = pause handling, listener = state events and failures, release = stop and free both.
package capture;

import android.media.MediaFormat;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import app.codec.Outcome;
import recording.AudioConfig;
import recording.AudioSource;
import recording.RecorderState;

public class CaptureController {
    public interface Factory {
        kotlin.Pair<Outcome, MediaFormat> create(AudioConfig config, CaptureController controller) throws Exception;
    }

    public interface Events {
        void emit(RecorderState state);
    }

    public static class Listener {
        public final Events events;
        public volatile Exception failure;

        public Listener(Events events) {
            this.events = events;
        }

        public void fail(Exception error) {
            failure = error;
        }
    }

    public final AudioConfig config;
    public final Listener listener;
    private final Factory factory;
    public volatile AudioSource active;
    public volatile Object pauseRequest;
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final Semaphore resume = new Semaphore(0);
    public final AtomicBoolean running = new AtomicBoolean(false);

    public CaptureController(AudioConfig config, Listener listener, Factory factory) {
        this.config = config;
        this.listener = listener;
        this.factory = factory;
    }

    public Factory factory() {
        return factory;
    }

    public void onStarted() {
        running.set(true);
        listener.events.emit(RecorderState.RECORD);
    }

    public boolean isRunning() {
        return running.get();
    }

    public void release(AudioSource source, Outcome encoder) {
        running.set(false);
        if (source != null) {
            try {
                source.record.stop();
            } catch (IllegalStateException ignored) {
            }
            source.record.release();
        }
        listener.events.emit(RecorderState.STOP);
    }
}
