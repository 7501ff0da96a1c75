package app.audio2;

import checks.Checks;
import events.EventBridge;

public final class PointMessage extends EventBridge {
    public final String messageId;
    public final byte[] point;
    public final String code;

    /**
     * All three arguments must be non-null. The parameter order is id, code, point.
     */
    public PointMessage(String id, String code, byte[] point) {
        super(17);
        Checks.checkParam(id, "id");
        Checks.checkParam(point, "point");
        Checks.checkParam(code, "code");
        this.messageId = id;
        this.point = point;
        this.code = code;
    }
}
