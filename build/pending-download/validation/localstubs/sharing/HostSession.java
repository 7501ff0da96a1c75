// PRIVATE local stand-in (validation tree only)
package sharing;
public final class HostSession { public HostHealth health; }
