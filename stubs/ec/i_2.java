// Stand-in for the Result that the Flutter embedding's MethodChannel hands to a method call handler (the anonymous
// Result of MethodChannel.IncomingMethodCallHandler), under the name its callers use: a = success, c = error,
// b = notImplemented; each answers the call once through the messenger's reply.
package ec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;

public final class i_2 implements MethodChannel.Result {
    private final BinaryMessenger.BinaryReply reply;
    private final MethodCodec codec;

    public i_2(BinaryMessenger.BinaryReply reply, MethodCodec codec) {
        this.reply = reply;
        this.codec = codec;
    }

    @Override
    public void success(Object result) {
        reply.reply(codec.encodeSuccessEnvelope(result));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        reply.reply(null);
    }

    public void a(Object result) {
        success(result);
    }

    public void c(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }

    public void b() {
        notImplemented();
    }
}
