package app.zenbenex;

import java.util.Map;

public abstract class DetailedException extends ZenbenexError {
   public DetailedException(String message, Map details, Throwable cause, int defaults) {
      // Bit 2 of defaults replaces details with kotlin.collections.MapsKt.emptyMap(). Bit 4 drops the cause.
      super(message, (defaults & 2) != 0 ? kotlin.collections.MapsKt.emptyMap() : details, (defaults & 4) != 0 ? null : cause);
   }

   public DetailedException(String message, Map details, Throwable cause) {
      super(message, details, cause);
   }
}
