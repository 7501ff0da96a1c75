// PRIVATE local stand-in (validation tree only)
package models;
public final class ModelSourceFactory2 { }
