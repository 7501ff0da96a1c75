/*
 * Marker interface with no members, so it declares nothing for implementers.
 */
package ai.quaroren.tajweedformer.core;

public interface BackendKind {}
