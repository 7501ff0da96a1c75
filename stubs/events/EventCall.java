// Stand-in for one of media3 DefaultAnalyticsCollector's listener-event lambdas (DispatchTask kind 12), under the
// name its callers use: kind selects the event.
package events;

public class EventCall {
    public final int kind;

    public EventCall(int kind) {
        this.kind = kind;
    }
}
