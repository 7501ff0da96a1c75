/*
 * A singleton one-argument function that takes a Throwable and returns its cause, or null when it
 * has none.
 */
package app.counter;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CauseExtractor extends Lambda implements Function1 {
  public static final CauseExtractor INSTANCE = new CauseExtractor(1);

  @Override
  public final Object invoke(Object p1) {
    Throwable it = (Throwable) p1;
    // A null argument is rejected here, before getCause is reached.
    Intrinsics.checkNotNullParameter(it, "it");
    return it.getCause();
  }

  public CauseExtractor(int arity) {
    super(arity);
  }
}
