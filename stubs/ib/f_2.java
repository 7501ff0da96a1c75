// Stand-in for the audio_service plugin's background task of setMediaItem (kind 0) and setQueue (kind 1), under
// the name its callers use: hands the item or queue to the running AudioService, then answers on the main thread.
package ib;

import android.os.Handler;
import android.os.Looper;

import com.ryanheise.audioservice.AudioService;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public final class f_2 implements Runnable {
    private final Map arguments;
    private final MethodChannel.Result result;
    private final int kind;

    public f_2(Object handler, Map arguments, MethodChannel.Result result, int kind) {
        this.arguments = arguments;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        AudioService service = AudioService.P;
        if (service != null) {
            if (kind == 0) {
                service.mediaItem = (Map) arguments.get("mediaItem");
            } else {
                service.queue = (List) arguments.get("queue");
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> result.success(null));
    }
}
