// PRIVATE local stand-in (validation tree only)
package sharing;
public final class HostHealth { public void report(String host, boolean ok, HostSignal s) { } }
