/*
 * IllegalArgumentException subtype: the one-argument constructor rejects a null message, while the
 * two-argument one ignores marker and skips that check.
 */
package app.zenbenex;

import kotlin.jvm.internal.Intrinsics;

public final class IllegalInputException extends IllegalArgumentException {
   public IllegalInputException(String message) {
      super(message);
      Intrinsics.checkNotNullParameter(message, "message");
   }

   public IllegalInputException(String message, int marker) {
      super(message);
   }
}
