/*
 * Holds static minimum-requirement constants, building the requirement sentence once at class
 * load.
 */
package app.zenbenex;

import java.util.List;

/**
 * Minimum runtime requirements. requirementText names the supported Android
 * version and ABIs.
 */
public abstract class Requirements {
    public static final kotlin.KotlinVersion minVersion = new kotlin.KotlinVersion(1, 9, 1);
    public static final String requirementText;
    static {
        List supportedAbis = kotlin.collections.CollectionsKt.listOf(new String[]{"arm64-v8a", "armeabi-v7a", "x86_64"});
        // Joins every ABI but the last with commas, and the next step appends the last after "or":
        // the three listed give "arm64-v8a, armeabi-v7a or x86_64".
        String joinToString = kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.dropLast(supportedAbis, 1), ", ", "", "", -1, "...", null);
        requirementText = "Android 8.0 (API 26) or later on " + joinToString + " or " + kotlin.collections.CollectionsKt.last(supportedAbis);
    }
}
