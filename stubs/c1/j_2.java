// Stand-in for AndroidX DataStore's InitDataStore read-under-lock block, under the name its callers use: run by the
// coordinator's lock, it reads the store with the write-file lock held.
package c1;

import kotlin.jvm.functions.Function0;

public class j_2 implements Function0<Object> {
    public final a0_2 store;
    public final Object owner;

    public j_2(a0_2 store, Object owner, Object continuation) {
        this.store = store;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return a0_2.g(store, true);
    }
}
