/*
 * Four constants without fields or methods; ordinals run 0 to 3.
 */
package app.audio2;

public enum WriterState {
    WAITING,
    WRITING,
    HOLDING,
    OFF
}
