/*
 * A serializer contract: deliver writes a value to an Encoder, parse reads one from a Decoder, and
 * createSpec gives its SerialDescriptor.
 */
package app.schema;

import kotlinx.serialization.encoding.Decoder;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.Encoder;

public interface Dispatcher {
    void deliver(Encoder encoder, Object obj);

    Object parse(Decoder eventBridge);

    SerialDescriptor createSpec();
}
