/*
 * Keeps the last load failure message and the lazily computed load result.
 */
package ai.quaroren.tajweedformer.core;

import kotlin.LazyKt;
import kotlin.Lazy;

public abstract class NativeState {

    public static volatile String loadError;
    public static final Lazy nativeLoaded = LazyKt.lazy(NativeLoader.NATIVE_LOAD);

}
