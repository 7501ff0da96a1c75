/*
 * Stateless ProcessResult with one shared INSTANCE and no fields of its own.
 */
package app.audio2;

public final class Unset extends ProcessResult {
    public static final Unset INSTANCE = new Unset();
}
