/*
 * EventBridge message of type 17 pairing a string id with a boolean flag; a null id throws in the
 * constructor.
 */
package app.audio2;

import kotlin.jvm.internal.Intrinsics;


public final class IdFlagMessage extends EventBridge {
    public final String messageId;
    public final boolean flag;

    public IdFlagMessage(String id, boolean flag) {
        super(17);
        Intrinsics.checkNotNullParameter(id, "id");
        this.messageId = id;
        this.flag = flag;
    }
}
