package app.zenbenex;

/**
 * Compute mode for inference.
 */
public enum ComputeMode2 {
    /**
     * Declaration order fixes the ordinals: AUTO is 0, CPU is 1.
     */
    AUTO,
    CPU
}
