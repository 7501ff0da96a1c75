/*
 * One Function0 type with three fixed behaviours chosen by kind. Kind 0 loads the JNI bridge and
 * binds the core library, kind 1 returns a random double in [0, 1), and any other kind returns
 * false. NativeState.nativeLoaded runs NATIVE_LOAD lazily, so loading happens on first use and its
 * true or false result is kept.
 */
package ai.quaroren.tajweedformer.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import java.util.concurrent.ThreadLocalRandom;

public final class NativeLoader extends Lambda implements Function0 {

    public static final NativeLoader NATIVE_LOAD = new NativeLoader(0, 0);
    public static final NativeLoader RANDOM_DOUBLE = new NativeLoader(0, 1);
    public static final NativeLoader ALWAYS_FALSE = new NativeLoader(0, 2);

    public final int kind;

    public NativeLoader(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {

            case 1:
                return ThreadLocalRandom.current().nextDouble();

            default:
                return false;

            case 0:
                // Loads the JNI bridge, binds it to the Core library and records why if that fails.
                try {
                    // If the property is set, it is a file path for System.load; otherwise the
                    // bridge is looked up by name on java.library.path.
                    String str = System.getProperty("tajweedformer.library");
                    if (str != null) {
                        System.load(str);
                    } else {
                        System.loadLibrary("tajweedformer_jni");
                    }
                    String str2 = System.getProperty("tajweedformer.core.library");
                    if (str2 == null) {
                        str2 = "libqlcore.so";
                    }
                    // Only 1 counts as success. 2 and any other value leave a message in
                    // NativeState.loadError and fall through to false.
                    int bind = CoreNative.bind(str2);
                    switch (bind) {
                        case 1:
                            return true;

                        case 2:
                            NativeState.loadError = "the Core (" + str2 + ") is not the interface this SDK calls";
                            break;

                        default:
                            NativeState.loadError = "the Core's API version is " + bind + ", this SDK calls 1";
                            break;
                    }
                } catch (UnsatisfiedLinkError e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "the library did not load";
                    }
                    NativeState.loadError = message;
                }
                return false;
        }
    }

}
