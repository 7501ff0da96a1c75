// Stand-in for the Flutter embedding's FlutterFragment as the back-gesture code reads it, under the name its callers
// use: T = stillAttachedForEvent, n0 = its FlutterActivityAndFragmentDelegate (c = ensureAlive, b = the engine,
// whose j is the BackGestureChannel and j.a that channel's MethodChannel; a = invokeMethod).
package ub;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class i_2 {
    public final Delegate n0 = new Delegate();
    public boolean attached;

    public boolean T(String event) {
        if (!attached) {
            android.util.Log.w("FlutterFragment", "FlutterFragment " + hashCode() + " " + event
                    + " called after release.");
        }
        return attached;
    }

    public static class Delegate {
        public Engine b;
        public boolean released;

        public void c() {
            if (released) {
                throw new IllegalStateException("Cannot execute method on a destroyed FlutterActivityAndFragmentDelegate.");
            }
        }
    }

    public static class Engine {
        public final BackGestureChannel j;

        public Engine(BinaryMessenger messenger) {
            this.j = new BackGestureChannel(messenger);
        }
    }

    public static class BackGestureChannel {
        public final Channel a;

        public BackGestureChannel(BinaryMessenger messenger) {
            this.a = new Channel(new MethodChannel(messenger, "flutter/backgesture"));
        }
    }

    public static class Channel {
        public final MethodChannel channel;

        public Channel(MethodChannel channel) {
            this.channel = channel;
        }

        public void a(String method, Object arguments, MethodChannel.Result callback) {
            channel.invokeMethod(method, arguments, callback);
        }
    }
}
