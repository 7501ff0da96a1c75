// Stand-in for the table a screen host's lifecycle observer updates (DispatchTask kind 21; library role not
// identified), under the name its callers use.
package screens;

public class FailoverEvent {
    public Object lastEvent;
}
