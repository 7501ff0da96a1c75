/*
 * Two compute backends, CPU and NPU, as stored in ModelLoadInfo.
 */
package app.zenbenex;

public enum Backend {
    CPU,
    NPU
}
