/*
 * The two compute modes other code selects between: AUTO and CPU.
 */
package app.zenbenex;

public enum ComputeMode {
    AUTO,

    CPU,
}
