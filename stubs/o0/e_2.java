// Stand-in for Firebase messaging's GmsRpc response continuation (extracts the reply of a finished request),
// under the name its callers use.
package o0;

public class e_2 implements f8.a_2 {
    public final Object owner;

    public e_2(Object owner) {
        this.owner = owner;
    }

    @Override
    public Object j(f8.p_2 task) {
        return task.i();
    }
}
