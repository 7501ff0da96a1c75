/*
 * Five bandwidth levels, each paired with a fixed integer code.
 */
package app.audio2;

public enum Bandwidth {
    NARROWBAND(1101),
    MEDIUMBAND(1102),
    WIDEBAND(1103),
    SUPERWIDEBAND(1104),
    FULLBAND(1105);

    public final int code;

    Bandwidth(int i) {
        this.code = i;
    }
}
