// Stand-in for Firebase messaging's GmsRpc response continuation (extracts the reply of a finished request),
// under the name its callers use. R8 merged Firebase's LibraryVersionComponent version extractors into the same
// name: s = which value they read (23 target sdk, 24 min sdk, 25 device form factor, else the installer).
package o0;

public class e_2 implements f8.a_2 {
    public final Object owner;
    public int s;

    public e_2(Object owner) {
        this.owner = owner;
    }

    public e_2(int s) {
        this.owner = null;
        this.s = s;
    }

    @Override
    public Object j(f8.p_2 task) {
        return task.i();
    }
}
