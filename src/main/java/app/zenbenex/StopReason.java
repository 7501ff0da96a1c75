/*
 * Seven constants naming why a run stopped, from SILENCE to ERROR.
 */
package app.zenbenex;

public enum StopReason {
    SILENCE,
    BACKGROUND,
    HIDDEN,
    INTERRUPTED,
    SOURCE_END,
    LIMIT,
    ERROR
}
