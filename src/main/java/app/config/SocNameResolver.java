package app.config;

import android.os.Build;

import app.zenbenex.DeviceChipTable;



import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;


import kotlin.text.MatchResult;
import kotlin.text.StringsKt;


// ============================================================
// Resolves the device's Tensor or Exynos chip name from build
// info and system properties; null on x86 architectures
// ============================================================
public final class SocNameResolver extends Lambda implements Function0 {

    /**
     * Shared instance; SystemPropertyReader wraps it in a lazy value so this lookup runs at most
     * once through that path.
     */
    public static final SocNameResolver INSTANCE = new SocNameResolver(0);

    public SocNameResolver(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        int sdkInt = Build.VERSION.SDK_INT;
        String socManufacturer;
        // Build.SOC_MANUFACTURER exists only from API 31, so older devices get null here and rely
        // on the property reads and fallback tables below.
        if (sdkInt >= 31) {
            socManufacturer = Build.SOC_MANUFACTURER;
        } else {
            socManufacturer = null;
        }
        String socModel;
        if (sdkInt >= 31) {
            socModel = Build.SOC_MODEL;
        } else {
            socModel = null;
        }

        // --- Read ro.soc.model ---
        String systemProperty = SystemPropertyReader.getSystemProperty("ro.soc.model");

        // --- Read Build.HARDWARE ---
        String hw = Build.HARDWARE;

        String board = SystemPropertyReader.getSystemProperty("ro.board.platform");

        String manufacturerNorm = DeviceChipTable.normalize(socManufacturer);
        String socModelNorm = DeviceChipTable.normalize(socModel);
        String systemPropNorm = DeviceChipTable.normalize(systemProperty);

        String chip = null;

        // --- Check the SoC model values ---
        Iterator iterator = CollectionsKt.listOf(
                new String[]{socModelNorm, systemPropNorm}).iterator();
        // Order matters: the API SoC model is tried before ro.soc.model, and the first value that
        // yields a name ends the loop.
        while (iterator.hasNext()) {
            String si = (String) iterator.next();
            // Empty values are skipped so they cannot reach the patterns below.
            if (si.length() == 0) {
                continue;
            }

            // Tensor: "tensor g2" / "tensorg2" -> "tensor_g2"
            Pattern tensorP = Pattern.compile("tensor\\s*g(\\d+)");
            Matcher m = tensorP.matcher(si);
            MatchResult found = new kotlin.text.Regex(tensorP.pattern()).find(si, 0);
            if (found != null) {
                // group 1 holds the generation number
                chip = "tensor_g" + found.getGroupValues().get(1);
                break;
            }

            // Exynos 2600 / 2500 by model number or name
            if (StringsKt.contains(si, "9965", false)
                    || StringsKt.contains(si, "exynos2600", false)
                    || StringsKt.contains(si, "exynos 2600", false)) {
                chip = "exynos2600";
                break;
            }
            if (StringsKt.contains(si, "9955", false)
                    || StringsKt.contains(si, "exynos2500", false)
                    || StringsKt.contains(si, "exynos 2500", false)) {
                chip = "exynos2500";
                break;
            }

            // If the manufacturer is Google but the model type
            // is unknown to us
            if (manufacturerNorm.equals("google")) {
                // Check for "g" + digit directly in the model
                Pattern tensorDetect = Pattern.compile("g(\\d+)");
                // matches() needs the whole value to be "g" plus digits. For example, "g4" gives
                // "tensor_g4", but "g4x" matches nothing. This check only runs when the
                // manufacturer is google.
                if (tensorDetect.matcher(si).matches()) {
                    // take the number after g
                    String digit = si.substring(1);
                    chip = "tensor_g" + digit;
                    break;
                }
            }
        }

        // --- Fallback by device name (HARDWARE / PLATFORM) ---
        if (chip == null) {
            // Exynos by board platform
            chip = (String) ((Map) DeviceChipTable.exynosByDevice).get(
                    DeviceChipTable.normalize(board));
            if (chip == null) {
                // Tensor by exact device codename
                chip = (String) ((Map) DeviceChipTable.tensorByDevice).get(
                        DeviceChipTable.normalize(hw));
                if (chip == null) {
                    // Exynos by hardware name
                    chip = (String) ((Map) DeviceChipTable.exynosByDevice).get(
                            DeviceChipTable.normalize(hw));
                }
            }
        }

        // The architecture check comes last, so on x86, amd64 or i386–i686 it discards even a chip
        // already found.
        String osArch = System.getProperty("os.arch");
        if (osArch != null) {
            String trimmedArch = StringsKt.trim(osArch).toString();
            if (trimmedArch != null) {
                String arch = trimmedArch.toLowerCase(Locale.ROOT);
                // No chip name on x86 architectures
                return (StringsKt.contains(arch, "x86", false) || arch.equals("amd64")
                        || Pattern.compile("i[3-6]86").matcher(arch).matches())
                        ? null
                        : chip;
            }
        }
        // Reached only when os.arch is unset; the chip is returned unfiltered.
        return chip;
    }
}
