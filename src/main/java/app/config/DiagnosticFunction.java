/*
 * One-argument function whose behaviour is chosen by kind. Kind 0 logs a warning, kind 1 returns
 * why the NPU can't be used or null, kind 2 builds a SecureCounterStore for a directory, and kind
 * 3 stores a keep-alive flag in ConfigLoader and resyncs its handler. Each instance is a shared
 * constant, and PRIMARY and SECONDARY alias kinds 1 and 2.
 */
package app.config;

import android.os.Build;
import android.util.Log;

import app.counter.SecureCounterStore;

import kotlin.collections.ArraysKt;

import kotlin.jvm.functions.Function1;

import java.io.File;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import unnamed.Helpers;

public final class DiagnosticFunction extends Lambda implements Function1 {
    public static final DiagnosticFunction LOG_WARNING = new DiagnosticFunction(1, 0);
    public static final DiagnosticFunction NPU_FLOOR_CHECK = new DiagnosticFunction(1, 1);
    public static final DiagnosticFunction COUNTER_STORE = new DiagnosticFunction(1, 2);
    public static final DiagnosticFunction SET_FLAG = new DiagnosticFunction(1, 3);
    /** ApiConfig's built-in accelerator check (why the NPU cannot be used on a SoC). */
    public static final DiagnosticFunction PRIMARY = NPU_FLOOR_CHECK;
    /** ApiConfig's built-in store of the core lease (a counter store for a directory). */
    public static final DiagnosticFunction SECONDARY = COUNTER_STORE;
    /**
     * Selects the branch taken in invoke; it is fixed for each constant.
     */
    public final int kind;

    public DiagnosticFunction(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "it");
                Log.w("DemoApp", str);
                return Unit.INSTANCE;
            }
            case 1: {
                String soc = (String) obj;
                Intrinsics.checkNotNullParameter(soc, "soc");
                int sdk = Build.VERSION.SDK_INT;
                String reason;
                // Below API 31 the reason names the SDK level, for example 30. At 31 or above only
                // SoC names starting with "tensor_" are checked further, and any other SoC gets
                // null.
                if (sdk < 31) {
                    reason = Helpers.formatInt(sdk, "Android ", " is below LiteRT's NPU floor (31)");
                } else {
                    boolean tensor = StringsKt.startsWith(soc, "tensor_", false);
                    reason = null;
                    if (tensor) {
                        // Tensor chips need the Edge TPU runtime in the system image.
                        String[] vendorLibs = null;
                        // list() gives null when the directory can't be read, and a thrown
                        // exception also leaves null.
                        try {
                            vendorLibs = new File("/vendor/lib64").list();
                        } catch (Exception unused) {
                        }
                        // A reason is reported only when the vendor listing is readable, is not
                        // empty and lacks the library, and the system path lacks it too. An
                        // unreadable or empty vendor directory gives null.
                        if (vendorLibs != null && (vendorLibs.length != 0 && !ArraysKt.contains(vendorLibs, "libedgetpu_litert.so"))
                                && !new File("/system/lib64/libedgetpu_litert.so").exists()) {
                            reason = "no libedgetpu_litert.so in this system image";
                        }
                    }
                }
                return reason;
            }
            case 2: {
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "dir");
                return new SecureCounterStore(file);
            }
            default: {
                // Unboxing a null argument throws NullPointerException.
                boolean booleanValue = (Boolean) obj;
                ConfigLoader.keepAlive = booleanValue;
                // Runs right after the write, so the handler sync uses the new keepAlive value.
                ConfigLoader.syncHandlerState();
                return Unit.INSTANCE;
            }
        }
    }
}
