/*
 * Three constants with no fields or behaviour of their own.
 */
package app.audio2;

public enum ShareChoice {
    SHARE,
    NOT_NOW,
    CLOSED
}
