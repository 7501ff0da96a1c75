package app.zenbenex;

import java.util.List;

/**
 * Minimum runtime requirements. requirementText names the supported Android
 * version and ABIs.
 */
public abstract class Requirements {
    public static final md.c_2 minVersion = new md.c_2(1, 9, 1);
    public static final String requirementText;
    static {
        // This list is read only here, so the requirement text is built once when the class loads.
        List supportedAbis = oa.d_2.B(new String[]{"arm64-v8a", "armeabi-v7a", "x86_64"});
        String joinToString = sc.j_2.Y(sc.j_2.R(supportedAbis), ", ", null, null, null, 62);
        requirementText = "Android 8.0 (API 26) or later on " + joinToString + " or " + sc.j_2.Z(supportedAbis);
    }
}
