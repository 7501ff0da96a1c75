// Stand-in for the library object whose listener (t) FailoverEvent kind 10 notifies (library not identified).
package e5;

public class b_2 {
    public f5.a_2 t;
}
