/*
 * Three script categories: Latin, Arabic, and all others.
 */
package app.audio2;

public enum ScriptType {
    LATIN,
    ARABIC,
    OTHER,
    ;
}
