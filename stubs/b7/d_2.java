// Stand-in for Play services' cloud-messaging reply continuation, under the name its callers use: t = the
// instance, which passes the reply on.
package b7;

public final class d_2 implements f8.a_2 {
    public static final d_2 t = new d_2();

    @Override
    public Object j(f8.p_2 task) {
        return task.i();
    }
}
