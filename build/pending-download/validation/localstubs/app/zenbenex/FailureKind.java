// PRIVATE local stand-in (validation tree only)
package app.zenbenex;
public enum FailureKind { DEFAULT }
