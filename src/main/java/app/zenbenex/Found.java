/*
 * Holds one lazy value whose initializer, IsAndroidCheck.ANDROID_VM, runs on first access.
 */
package app.zenbenex;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Found {
   public static final Lazy isAndroid = LazyKt.lazy(IsAndroidCheck.ANDROID_VM);
}
