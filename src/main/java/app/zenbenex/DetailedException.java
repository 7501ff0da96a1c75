package app.zenbenex;

import java.util.Map;

public abstract class DetailedException extends ModelError {
   public DetailedException(String message, Map details, Throwable cause, int defaults) {
      // Bit 2 of defaults replaces details with sc.r_2.s_2. Bit 4 drops the cause.
      super(message, (defaults & 2) != 0 ? sc.r_2.s_2 : details, (defaults & 4) != 0 ? null : cause);
   }

   public DetailedException(String message, Map details, Throwable cause) {
      super(message, details, cause);
   }
}
