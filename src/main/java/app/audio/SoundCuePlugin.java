/*
 * Forwards each method call on its channel to ZenbenexBridge.
 */
package app.audio;

import app.platform.ZenbenexBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Method call handler of the channel com.obbelor.quran/tajweedformer (kind 10). */
public final class SoundCuePlugin implements MethodChannel.MethodCallHandler {

    public final int kind;

    public SoundCuePlugin(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The result is not answered here; replying to it falls to ZenbenexBridge.
        ZenbenexBridge.onMethodCall(call, result);
    }
}
