// Stand-in for a listener of the listener set DispatchTask kind 26 notifies (library role merged into app.support2;
// not identified), under the name its callers use: onEvent(event, replay).
package app.support2;

public interface Listener {
    void onEvent(state.StateEvent event, boolean replay);
}
