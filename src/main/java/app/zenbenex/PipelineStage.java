/*
 * Six stages, declared in order, so ordinal() runs from CPU at 0 to DEMOTED at 5.
 */
package app.zenbenex;

public enum PipelineStage {
    CPU,
    DOWNLOADING,
    COMPILING,
    TESTING,
    PROMOTED,
    DEMOTED
}
