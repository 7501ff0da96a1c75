/*
 * Enumerates the two compute backends a caller can choose: CPU or accelerator.
 */
package app.zenbenex;

public enum ComputeBackend {
 CPU, ACCELERATOR;

  ComputeBackend() {}
}
