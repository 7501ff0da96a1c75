/*
 * EventBridge message of type 17 carrying a key and a value, neither checked for null.
 */
package app.audio2;



public final class KeyValueMessage extends EventBridge {
    public final String key;
    public final String value;

    public KeyValueMessage(String key, String value) {
        super(17);
        this.key = key;
        this.value = value;
    }
}
