package app.schema;

import bridge.EventBridge;

import descriptor.Descriptor;

import encoding.Encoder;

/**
 * Encodes a value, decodes one back, and supplies the descriptor for both.
 */
public interface Dispatcher {
    void deliver(Encoder encoder, Object obj);

    Object parse(EventBridge eventBridge);

    Descriptor createSpec();
}
