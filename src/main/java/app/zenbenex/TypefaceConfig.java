/*
 * Holds the text style settings for one language: size, spacing, regular and bold typefaces,
 * colours and an enabled flag. From the language code it works out which script the text uses. The
 * rtl flag is fixed at construction from detectScript, while script() and detectScript recompute
 * the same answer on each call.
 */
package app.zenbenex;

import android.graphics.Typeface;

import app.audio2.ColorSet;
import app.audio2.ColorScheme;
import app.audio2.Palette;
import app.audio2.ScriptType;
import kotlin.jvm.internal.Intrinsics;

public final class TypefaceConfig {
    public final boolean enabled;
    public final float fontSize;
    public final float letterSpacing;
    public final String language;
    public final float lineSpacing;
    public final ColorSet source;
    public final Typeface regularTypeface;
    public final Typeface boldTypeface;
    /** The colours under the name app.codec.DispatchTask reads (= source). */
    public final ColorSet colors;
    /** True when the language is written right to left (Arabic script). */
    public final boolean rtl;

    /**
     * Argument order is colours, size, regular face, bold face, line spacing, letter spacing,
     * language, enabled.
     */
    public TypefaceConfig(ColorSet fontSource, float f, Typeface typeface, Typeface typeface2, float f2, float f3, String str, boolean z) {
        this.source = fontSource;
        this.fontSize = f;
        this.regularTypeface = typeface;
        this.boldTypeface = typeface2;
        this.lineSpacing = f2;
        this.letterSpacing = f3;
        this.language = str;
        this.enabled = z;
        this.colors = fontSource;
        // A null language skips detection and leaves rtl false; script() and detectScript, by
        // contrast, fail on a null language through the null check.
        this.rtl = str != null && detectScript() == ScriptType.ARABIC;
    }

    /** detectScript under the name app.codec.DispatchTask calls. */
    public final ScriptType script() {
        return detectScript();
    }

    public final ScriptType detectScript() {
        ColorScheme colorScheme = Palette.darkScheme;
        String str = this.language;
        Intrinsics.checkNotNullParameter(str, "lang");
        // Hashing first and then calling equals is the usual string switch; equals guards against
        // other strings that share a hash. Codes are matched exactly, so "AR" or "ar-SA" falls
        // through to OTHER.
        switch (str.hashCode()) {
            case 3121:
                if (str.equals("ar")) {
                    return ScriptType.ARABIC;
                }
                break;
            case 3241:
                if (str.equals("en")) {
                    return ScriptType.LATIN;
                }
                break;
            case 3276:
                if (str.equals("fr")) {
                    return ScriptType.LATIN;
                }
                break;
            case 3355:
                if (str.equals("id")) {
                    return ScriptType.LATIN;
                }
                break;
            case 3494:
                if (str.equals("ms")) {
                    return ScriptType.LATIN;
                }
                break;
            case 3710:
                if (str.equals("tr")) {
                    return ScriptType.LATIN;
                }
                break;
            case 3741:
                if (str.equals("ur")) {
                    return ScriptType.ARABIC;
                }
                break;
        }
        return ScriptType.OTHER;
    }
}
