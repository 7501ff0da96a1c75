/*
 * Three application modes, each paired with a fixed integer code.
 */
package app.audio2;

public enum AudioApplication {
    AUTO(-1000),
    VOICE(3001),
    MUSIC(3002);

    public final int code;

    AudioApplication(int i) {
        this.code = i;
    }
}
