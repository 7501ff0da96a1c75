// Stand-in for the Flutter embedding's BasicMessageChannel.IncomingReplyHandler (a private class), under the name
// its callers use: kind 0 decodes the reply bytes with the channel's codec and hands them to the sender's Reply.
package fc;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.nio.ByteBuffer;

public class a_2 implements BinaryMessenger.BinaryReply {
    public final int kind;
    public final recorder.RecorderBridge channel;
    public final BasicMessageChannel.Reply<Object> callback;

    public a_2(int kind, recorder.RecorderBridge channel, BasicMessageChannel.Reply<Object> callback) {
        this.kind = kind;
        this.channel = channel;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void reply(ByteBuffer reply) {
        try {
            callback.reply(((MessageCodec<Object>) channel.token).decodeMessage(reply));
        } catch (RuntimeException e) {
            android.util.Log.e("BasicMessageChannel#" + channel.container, "Failed to handle message reply", e);
        }
    }
}
