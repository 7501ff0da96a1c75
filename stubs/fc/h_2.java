// Stand-in for the Flutter embedding's EventChannel.EventSink as connectivity_plus holds it, under the name its
// callers use: a = success(event).
package fc;

public interface h_2 {
    void a(Object event);
}
