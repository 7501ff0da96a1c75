/*
 * Two fixed tables map lower-case names to chip identifiers, and normalize turns raw input into
 * the form those keys use. It trims, lower-cases with Locale.ROOT and returns an empty string for
 * null, so " Shiba " becomes "shiba" and matches a key.
 */
package app.zenbenex;

import java.util.Locale;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

// Maps device and board codenames to their chip names.
public abstract class DeviceChipTable {
   /**
    * Keyed by device codename; every value is a tensor_g generation.
    */
   public static final Object tensorByDevice;
   /**
    * Keyed by board name despite the field name, and it holds both tensor and exynos values, such
    * as zumapro to tensor_g4.
    */
   public static final Object exynosByDevice;

   static {
      Object deviceTable = MapsKt.mapOf(new Pair("shiba", "tensor_g3"), new Pair("husky", "tensor_g3"), new Pair("akita", "tensor_g3"), new Pair("tokay", "tensor_g4"), new Pair("caiman", "tensor_g4"), new Pair("komodo", "tensor_g4"), new Pair("comet", "tensor_g4"), new Pair("tegu", "tensor_g4"), new Pair("frankel", "tensor_g5"), new Pair("blazer", "tensor_g5"), new Pair("mustang", "tensor_g5"), new Pair("rango", "tensor_g5"));
      tensorByDevice = deviceTable;
      Object boardTable = MapsKt.mapOf(new Pair("zuma", "tensor_g3"), new Pair("zumapro", "tensor_g4"), new Pair("laguna", "tensor_g5"), new Pair("s5e9965", "exynos2600"), new Pair("s5e9955", "exynos2500"));
      exynosByDevice = boardTable;
   }

   public static final String normalize(String value) {
      String normalized;
      if (value != null && (value = kotlin.text.StringsKt.trim((CharSequence) value).toString()) != null) {
         normalized = value.toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
      } else {
         normalized = null;
      }

      if (normalized == null) {
         normalized = "";
      }

      return normalized;
   }
}
