/*
 * Zero-argument function chosen by kind: kind 0 reports whether the calling thread runs the main
 * looper, and kinds 1 and 2 do nothing and return Unit.
 */
package app.config;

import android.os.Looper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class LooperSupplier extends Lambda implements Function0 {
    public static final LooperSupplier MAIN_LOOPER = new LooperSupplier(0, 0);
    public static final LooperSupplier UNIT_1 = new LooperSupplier(0, 1);
    public static final LooperSupplier UNIT_2 = new LooperSupplier(0, 2);
    public final int kind;

    public LooperSupplier(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // myLooper() is null on a thread without a looper, which never equals the main
                // looper, so the result is false.
                return Boolean.valueOf(Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()));
            case 1:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
