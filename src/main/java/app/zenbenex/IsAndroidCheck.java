/*
 * Detects an Android runtime from the VM vendor name, and falls back to checking whether the
 * Android Build class can be loaded.
 */
package app.zenbenex;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/** Variant 0 reports whether the code runs on Android; any other variant returns Unit. */
public final class IsAndroidCheck extends Lambda implements Function0 {
    public static final IsAndroidCheck ANDROID_VM = new IsAndroidCheck(0, 0);
    /**
     * Uses variant 1, so invoking it only returns Unit.
     */
    public static final IsAndroidCheck DEFAULT = new IsAndroidCheck(0, 1);
    public final int variant;

    public IsAndroidCheck(int arity, int i) {
        super(arity);
        this.variant = i;
    }

    @Override // Function0
    public final Object invoke() {
        switch (variant) {
            case 0:
                String prop = System.getProperty("java.vm.vendor");
                // A missing property is replaced so the contains check below cannot fail on null.
                if (prop == null) {
                    prop = "";
                }
                // The match ignores case.
                if (kotlin.text.StringsKt.contains(prop, "Android", true)) {
                    return true;
                }
                try {
                    Class.forName("android.os.Build");
                    return true;
                } catch (Throwable th) {
                    return false;
                }
            default:
                return Unit.INSTANCE;
        }
    }
}
