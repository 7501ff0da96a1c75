package app.zenbenex;

import java.util.Locale;

// Maps device and board codenames to their chip names.
public abstract class DeviceChipTable {
   public static final Object tensorByDevice;
   public static final Object exynosByDevice;

   static {
      // Keys are lowercase device codenames.
      Object deviceTable = sc.w_2.K(new rc.f_2("shiba", "tensor_g3"), new rc.f_2("husky", "tensor_g3"), new rc.f_2("akita", "tensor_g3"), new rc.f_2("tokay", "tensor_g4"), new rc.f_2("caiman", "tensor_g4"), new rc.f_2("komodo", "tensor_g4"), new rc.f_2("comet", "tensor_g4"), new rc.f_2("tegu", "tensor_g4"), new rc.f_2("frankel", "tensor_g5"), new rc.f_2("blazer", "tensor_g5"), new rc.f_2("mustang", "tensor_g5"), new rc.f_2("rango", "tensor_g5"));
      tensorByDevice = deviceTable;
      // Keys are board names, and the values include both tensor and exynos chips.
      Object boardTable = sc.w_2.K(new rc.f_2("zuma", "tensor_g3"), new rc.f_2("zumapro", "tensor_g4"), new rc.f_2("laguna", "tensor_g5"), new rc.f_2("s5e9965", "exynos2600"), new rc.f_2("s5e9955", "exynos2500"));
      exynosByDevice = boardTable;
   }

   /**
    * Lowercases with Locale.ROOT so the result does not depend on the device locale. Null becomes
    * "".
    */
   public static final String normalize(String value) {
      String normalized;
      if (value != null && (value = pd.p_2.n0(value).toString()) != null) {
         normalized = value.toLowerCase(Locale.ROOT);
         gd.j_2.d(normalized, "toLowerCase(...)");
      } else {
         normalized = null;
      }

      if (normalized == null) {
         normalized = "";
      }

      return normalized;
   }
}
