// PRIVATE local stand-in (validation tree only)
package app.zenbenex;
public final class ListenerRegistry2 { public static final java.util.concurrent.CopyOnWriteArrayList listeners = new java.util.concurrent.CopyOnWriteArrayList(); }
