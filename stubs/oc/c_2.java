// Stand-in for the `record` Flutter plugin's RecordConfig parsing (R8 moved it into a shared class of statics),
// under the name its callers use: o = the recording settings read from a start/startStream call. A null path means
// the audio is streamed to the Dart side instead of written to a file.
package oc;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public final class c_2 {
    private c_2() {
    }

    public static RecordConfig o(MethodCall call, Context context) {
        RecordConfig config = new RecordConfig();
        config.path = call.argument("path");
        config.encoder = text(call.argument("encoder"), "aacLc");
        config.bitRate = number(call.argument("bitRate"), 128000);
        config.sampleRate = number(call.argument("sampleRate"), 44100);
        config.numChannels = Math.max(1, Math.min(2, number(call.argument("numChannels"), 2)));
        Object device = call.argument("device");
        if (device instanceof Map) {
            Object id = ((Map<?, ?>) device).get("id");
            config.deviceId = id == null ? null : Integer.valueOf(id.toString());
        }
        config.autoGain = Boolean.TRUE.equals(call.argument("autoGain"));
        config.echoCancel = Boolean.TRUE.equals(call.argument("echoCancel"));
        config.noiseSuppress = Boolean.TRUE.equals(call.argument("noiseSuppress"));
        Object android = call.argument("androidConfig");
        Object legacy = android instanceof Map ? ((Map<?, ?>) android).get("useLegacy") : call.argument("useLegacy");
        config.h = Boolean.TRUE.equals(legacy);
        return config;
    }

    private static String text(Object value, String fallback) {
        return value == null ? fallback : value.toString();
    }

    private static int number(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** The `record` plugin's RecordConfig: h = useLegacy (the MediaRecorder-based recorder). */
    public static final class RecordConfig {
        public String path;
        public String encoder;
        public int bitRate;
        public int sampleRate;
        public int numChannels;
        public Integer deviceId;
        public boolean autoGain;
        public boolean echoCancel;
        public boolean noiseSuppress;
        public boolean h;
    }
}
