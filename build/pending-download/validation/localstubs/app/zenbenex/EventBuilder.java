// PRIVATE local stand-in (validation tree only)
package app.zenbenex;
public final class EventBuilder { public void dispatchPending() { } }
