/*
 * Marker type over AutoCloseable, so implementers can be used in try-with-resources.
 */
package app.zenbenex;

public interface ManagedResource extends AutoCloseable {
}
