/*
 * Names the two decoding modes, CTC and ATTRIBUTE; the enum holds no data or behaviour.
 */
package app.zenbenex;

public enum DecodingMode {
    CTC,
    ATTRIBUTE
}
