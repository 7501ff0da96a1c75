// Stand-in for WorkManager's androidx.work.impl.model.WorkSpecKt: generationalId(spec) = (id, generation).
package androidx.work.impl.model;

public final class WorkSpecKt {
    private WorkSpecKt() {
    }

    public static s5.j_2 generationalId(s5.p_2 spec) {
        return new s5.j_2(spec.a, spec.t);
    }
}
