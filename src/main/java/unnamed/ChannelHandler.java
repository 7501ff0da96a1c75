package unnamed;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.FlutterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wakelock.Outcome;

/**
 * The wakelock_plus channel handlers installed by WakelockPlusSetup: kind 0 is toggle (the message is [ToggleMessage]),
 * kind 1 is isEnabled. The reply is [result], or [code, message, details] when the api throws.
 */
public final class ChannelHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final Outcome api;
    public final int kind;

    public ChannelHandler(Outcome api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        List<Object> wrapped;
        try {
            if (kind == 0) {
                Object arg = ((List<?>) message).get(0);
                // Pigeon's fromList: the message arrives as its field list [enabled].
                api.toggle(arg instanceof ToggleMessage ? (ToggleMessage) arg
                        : new ToggleMessage((Boolean) ((List<?>) arg).get(0)));
                wrapped = new ArrayList<>(Arrays.asList((Object) null));
            } else {
                wrapped = new ArrayList<>(Arrays.asList((Object) api.isEnabled()));
            }
        } catch (Throwable exception) {
            wrapped = wrapError(exception);
        }
        reply.reply(wrapped);
    }

    static List<Object> wrapError(Throwable exception) {
        if (exception instanceof FlutterException) {
            FlutterException error = (FlutterException) exception;
            return Arrays.asList(error.code, error.getMessage(), error.details);
        }
        return Arrays.asList(exception.getClass().getSimpleName(), exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
}
