// Stand-in for AndroidX fragment's DefaultSpecialEffectsController.AnimationEffect, under the name its callers use:
// c = its animation info, whose b is the operation (j1.v0_2) the effect belongs to.
package j1;

public class f_2 {
    public final Info c;

    public f_2(v0_2 operation) {
        this.c = new Info(operation);
        operation.effects.add(this);
    }

    /** SpecialEffectsInfo: b = the operation. */
    public static class Info {
        public final Object b;

        public Info(Object operation) {
            this.b = operation;
        }
    }
}
