/*
 * Stores the listener's event sink in ZenbenexBridge.scope on listen and clears it on cancel;
 * progress events reach Flutter only while it is set.
 */
package app.platform;

import io.flutter.plugin.common.EventChannel;

public final class ProgressStreamHandler implements EventChannel.StreamHandler {
    @Override
    public final void onCancel(Object obj) {
        ZenbenexBridge.scope = null;
    }

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        ZenbenexBridge.scope = eventSink;
    }
}
