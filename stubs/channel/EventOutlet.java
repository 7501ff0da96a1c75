// Stand-in for the Flutter embedding's EventChannel.EventSink as the record plugin's stream handlers hold it
// (DispatchTask kinds 9-11), under the name its callers use.
package channel;

public interface EventOutlet {
    void success(Object event);

    void error(String code, String message, Object details);
}
