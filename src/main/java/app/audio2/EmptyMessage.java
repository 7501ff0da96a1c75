/*
 * Shared default EventBridge message that carries only type 17.
 */
package app.audio2;



public final class EmptyMessage extends EventBridge {
    public static final EmptyMessage DEFAULT = new EmptyMessage(17);

    public EmptyMessage(int type) {
        super(type);
    }
}
