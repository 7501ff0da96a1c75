// Stand-in for a library listener that FailoverEvent kind 10 notifies (library not identified; see the gaps map):
// b = deliver one event.
package f5;

public interface a_2 {
    void b(e5.i_2 event);
}
