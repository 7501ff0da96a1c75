/*
 * Three deferred no-argument actions share one function object, and kind selects which one invoke
 * runs. The constructors pair a kind with a target object, and invoke casts the target to the type
 * that kind expects, so a mismatched pair fails with a ClassCastException.
 */
package app.audio2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import media.MediaCodecSession;

/**
 * Deferred actions selected by [kind]: 0 starts a gate's pending request if the gate is still on
 * generation [index] and idle, 1 releases codec output buffer [index], and 2 tells whether [index]
 * is before the last position of a list.
 */
public final class PendingAction extends Lambda<Object> implements Function0<Object> {
    public final int kind;
    public final Object target;
    public final int index;

    public PendingAction(int index, int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    AudioStreamer gate = (AudioStreamer) target;
                    int generation = index;
                    // The generation check, session check and flush all run while holding the
                    // gate's monitor.
                    synchronized (gate) {
                        // An action created for an older generation, or while a session source is
                        // set, does nothing.
                        if (generation == gate.generation && gate.sessionSource == null) {
                            Segment pending = gate.currentSession;
                            if (pending != null) {
                                gate.scheduleFlush(pending, ((Number) gate.clock.invoke()).longValue(), true);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    MediaCodecSession session = (MediaCodecSession) target;
                    session.codec.releaseOutputBuffer(index, false);
                    // The pending-output count drops by one after the buffer is released, so 3
                    // pending becomes 2.
                    int remaining = session.getPendingOutputs() - 1;
                    session.pendingOutputsDelegate.setValue(MediaCodecSession.delegatedProperties[1], remaining);
                    return Unit.INSTANCE;
                }
            default:
                // True for every position but the last: with 4 elements, index 2 gives true and
                // index 3 gives false.
                return index < ((List) target).size() - 1;
        }
    }

    /**
     * This list-position form always sets kind to 2.
     */
    public PendingAction(int index, List list) {
        super(0);
        kind = 2;
        this.index = index;
        target = list;
    }
}
