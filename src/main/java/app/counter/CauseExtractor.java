package app.counter;

import fd.c_2;

import gd.j_2;
import gd.k;

public final class CauseExtractor extends k implements c_2 {
  public static final CauseExtractor INSTANCE = new CauseExtractor(1);

  @Override
  public final Object a(Object p1) {
    Throwable it = (Throwable) p1;
    j_2.e(it, "it");
    // Returns null when the throwable has no cause or the cause is unknown.
    return it.getCause();
  }

  public CauseExtractor(int arity) {
    super(arity);
  }
}
