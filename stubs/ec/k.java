// Stand-in for the Flutter embedding's BasicMessageChannel.IncomingMessageHandler (a private class; R8 merged it into
// a class of many kinds), under the name its callers use: kind 6 decodes a message with the channel's codec, hands it
// to the handler and encodes the handler's reply (a failing handler gets a null reply).
package ec;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.nio.ByteBuffer;

public class k implements BinaryMessenger.BinaryMessageHandler {
    public final int kind;
    public final recorder.RecorderBridge channel;
    public final BasicMessageChannel.MessageHandler<Object> handler;
    /** WorkManager's WorkLauncherImpl role (another kind of this merged class): t = the Processor (l5.c_2). */
    public Object t;

    public k(Object processor) {
        this(-1, null, null);
        this.t = processor;
    }

    public k(int kind, recorder.RecorderBridge channel, BasicMessageChannel.MessageHandler<Object> handler) {
        this.kind = kind;
        this.channel = channel;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        MessageCodec<Object> codec = (MessageCodec<Object>) channel.token;
        try {
            handler.onMessage(codec.decodeMessage(message), answer -> reply.reply(codec.encodeMessage(answer)));
        } catch (RuntimeException e) {
            android.util.Log.e("BasicMessageChannel#" + channel.container, "Failed to handle message", e);
            reply.reply(null);
        }
    }
}
