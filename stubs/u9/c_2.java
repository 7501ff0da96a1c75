// Stand-in for the `record` Flutter plugin's RecorderWrapper, under the name its callers use: one recorder id with
// its state channel b ("com.llfbandit.record/events/<id>": 0 pause, 1 record, 2 stop) and its audio stream channel d
// ("com.llfbandit.record/eventsRecord/<id>": PCM chunks), f = the recorder at work (null when none); c = start
// (to the config's path, or to the stream when it has none), e = stop the Bluetooth SCO route if started,
// b = give up the audio focus and routing the recording took.
package u9;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class c_2 {
    public EventChannel b;
    public EventChannel d;
    public Recorder f;
    public final Context context;
    final Sink stateSink = new Sink();
    final Sink recordSink = new Sink();
    private boolean bluetoothStarted;
    private boolean communicationMode;

    public c_2(Context context, String recorderId, BinaryMessenger messenger) {
        this.context = context;
        b = new EventChannel(messenger, "com.llfbandit.record/events/" + recorderId);
        b.setStreamHandler(stateSink);
        d = new EventChannel(messenger, "com.llfbandit.record/eventsRecord/" + recorderId);
        d.setStreamHandler(recordSink);
    }

    public void c(oc.c_2.RecordConfig config, ec.i_2 result) {
        try {
            if (f == null) {
                f = new Recorder(this);
            } else if (f.h()) {
                f.g(null);
            }
            if (config.deviceId != null) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                for (android.media.AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                    if (device.getId() == config.deviceId
                            && device.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audio.startBluetoothSco();
                        communicationMode = true;
                        bluetoothStarted = true;
                    }
                }
            }
            f.start(config);
            result.a(null);
        } catch (Exception e) {
            result.c("record", e.getMessage(), e.getCause() == null ? null : e.getCause().toString());
        }
    }

    public void e() {
        if (bluetoothStarted) {
            bluetoothStarted = false;
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).stopBluetoothSco();
        }
    }

    public void b() {
        if (communicationMode) {
            communicationMode = false;
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
    }

    /** The stream handler of one event channel; events go out on the main thread, as Flutter wants. */
    static final class Sink implements EventChannel.StreamHandler {
        private volatile EventChannel.EventSink sink;
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            sink = events;
        }

        @Override
        public void onCancel(Object arguments) {
            sink = null;
        }

        void send(Object event) {
            EventChannel.EventSink target = sink;
            if (target != null) {
                main.post(() -> target.success(event));
            }
        }
    }
}
