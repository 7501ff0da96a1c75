// Stand-in for a state event a listener set delivers (DispatchTask kind 26; library role not identified), under the
// name its callers use.
package state;

public class StateEvent {
    public final Object value;

    public StateEvent(Object value) {
        this.value = value;
    }
}
