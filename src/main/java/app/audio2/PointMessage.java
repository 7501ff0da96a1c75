/*
 * EventBridge message of type 17 carrying an id, a code and a byte array point; a null in any of
 * the three throws. The array reference is stored as passed.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;


public final class PointMessage extends EventBridge {
    public final String messageId;
    public final byte[] point;
    public final String code;

    public PointMessage(String id, String code, byte[] point) {
        super(17);
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(code, "code");
        this.messageId = id;
        this.point = point;
        this.code = code;
    }
}
