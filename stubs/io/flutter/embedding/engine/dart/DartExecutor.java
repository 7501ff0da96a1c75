// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor: the engine's messenger. No
// Dart runs here; this class plays the Dart side: invoke() sends a method call to the channel the app registered
// and waits for the reply, and every message the app sends to Dart is kept in received (and handed to onReceive).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class DartExecutor implements BinaryMessenger {
    /** Marks a call that no handler answered, or that its handler did not implement. */
    public static final Object NOT_IMPLEMENTED = "notImplemented";

    /** Run while waiting for a reply, so that work posted to the main looper can finish (tests idle it). */
    public static Runnable idler;

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    /** Messages the app sent to the Dart side, as "channel json" ("channel null" for the end of a stream). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public Consumer<String> onReceive;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        String line = channel + " " + text(message);
        received.add(line);
        if (onReceive != null) {
            onReceive.accept(line);
        }
        if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Sends a call as the Dart side does and returns the raw reply: "[result]", "[code,message,details]" or null. */
    public String call(String channel, String method, Object arguments, long timeoutMillis) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return null;
        }
        Object[] reply = new Object[1];
        boolean[] done = new boolean[1];
        handler.onMessage(JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), r -> {
            synchronized (reply) {
                reply[0] = text(r);
                done[0] = true;
                reply.notifyAll();
            }
        });
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (reply) {
            while (!done[0] && System.currentTimeMillis() < deadline) {
                if (idler != null) {
                    idler.run();
                }
                if (!done[0]) {
                    try {
                        reply.wait(idler != null ? 10 : Math.max(1, deadline - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (!done[0]) {
                throw new IllegalStateException("no reply from " + channel + " " + method);
            }
            return (String) reply[0];
        }
    }

    /** Sends a call as the Dart side does without waiting: onReply gets the raw reply when the app answers. */
    public boolean callAsync(String channel, String method, Object arguments, Consumer<String> onReply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(JSONMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                r -> onReply.accept(text(r)));
        return true;
    }

    /** Sends a raw message (UTF-8 text, as a JSON message codec writes it) and returns the raw reply. */
    public String message(String channel, String text, long timeoutMillis) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return null;
        }
        String[] reply = new String[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        handler.onMessage(text == null ? null : JSONMethodCodec.encode(text), r -> {
            reply[0] = text(r);
            done.countDown();
        });
        long deadline = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!done.await(idler != null ? 10 : timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("no reply from " + channel);
                }
                if (idler != null) {
                    idler.run();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reply[0];
    }

    /** Like call(), decoded: the result, NOT_IMPLEMENTED, or a FlutterException for an error envelope. */
    public Object invoke(String channel, String method, Object arguments) {
        String reply = call(channel, method, arguments, 30_000);
        if (reply == null) {
            return NOT_IMPLEMENTED;
        }
        return JSONMethodCodec.INSTANCE.decodeEnvelope(JSONMethodCodec.encode(reply));
    }

    private static String text(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer copy = message.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
