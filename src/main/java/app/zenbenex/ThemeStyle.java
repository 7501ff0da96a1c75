/*
 * Turns optional host theming choices into a concrete colour set, text scale and fonts for a
 * TypefaceConfig. The constructor applies a bit mask that resets chosen arguments to their
 * defaults. createTheme then decides between light and dark and resolves a highlight from the
 * override or the platform accent attribute. Each remaining colour comes from the matching base
 * scheme, or, when a seed or accent override is given, from the accent blended over the seed-based
 * background.
 */
package app.zenbenex;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.TypedValue;
import app.audio2.ColorSet;
import app.audio2.LocalizedStrings;
import app.audio2.Palette;

/**
 * Host app theming input.
 *
 * Colours that are not set explicitly are derived from the seed colour, the
 * platform accent colour and the light or dark base scheme. Explicit
 * overrides take precedence over derivations.
 */
public final class ThemeStyle {
    public final Integer seedColor;
    public final Integer accentColor;
    public final Integer secondaryColor;
    public final Integer highlightColor;
    public final float textSize;
    public final Typeface regularFont;
    public final Typeface boldFont;
    public final Boolean darkMode;

    /**
     * Shared default style: mask 1023 sets every bit the constructor reads, so all colours, fonts
     * and dark mode are null and the text size is 28.
     */
    public static volatile ThemeStyle DEFAULT = new ThemeStyle(null, null, null, null, 0.0f, null, null, null, 1023);

    /**
     * Each bit set in mask replaces the matching argument with its default.
     */
    public ThemeStyle(Integer seedColor, Integer accentColor,
                      Integer secondaryColor, Integer highlightColor,
                      float textSize, Typeface regularFont, Typeface boldFont,
                      Boolean darkMode, int mask) {
        this.seedColor = (mask & 1) != 0 ? null : seedColor;
        this.accentColor = (mask & 2) != 0 ? null : accentColor;
        this.secondaryColor = (mask & 4) != 0 ? null : secondaryColor;
        this.highlightColor = (mask & 8) != 0 ? null : highlightColor;
        // A masked text size becomes 28, the base size createTheme divides by, which gives a scale
        // of 1.
        this.textSize = (mask & 16) != 0 ? 28.0f : textSize;
        this.regularFont = (mask & 0x20) != 0 ? null : regularFont;
        this.boldFont = (mask & 0x100) != 0 ? null : boldFont;
        this.darkMode = (mask & 0x200) != 0 ? null : darkMode;
    }

    /**
     * Builds a [TypefaceConfig] for [copy]. When [darkMode] is unset, dark
     * mode follows the contrast of the seed colour or, without a seed, the
     * system night mode.
     */
    public final TypefaceConfig createTheme(Context ctx, LocalizedStrings copy) {
        // Starts from the system night-mode flag; an explicit darkMode replaces it, and otherwise
        // a seed colour decides.
        boolean dark = (ctx.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        Integer seed = this.seedColor;
        if (this.darkMode != null) {
            dark = this.darkMode;
        } else if (seed != null) {
            int composite = seed;
            // Composites the seed over opaque white (-1), then chooses dark when white text
            // contrasts with that surface more than opaque black (-16777216) does.
            int surface = Palette.compositeOver(composite, -1);
            double lightContrast = Palette.contrastRatio(-1, surface);
            double darkContrast = Palette.contrastRatio(-16777216, surface);
            dark = lightContrast > darkContrast;
        }

        Integer highlight = this.highlightColor;
        if (highlight == null) {
            highlight = null;
            TypedValue tv = new TypedValue();
            // Without a highlight override, reads the theme's colorAccent. References into the
            // framework package (0x01 in the top byte) are skipped, and other references are
            // resolved with getColor, with failures ignored. An inline value is used only when its
            // type is 28 to 31, the TypedValue colour types.
            if (ctx.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)) {
                int resId = tv.resourceId;
                if (resId == 0 || resId >>> 24 != 1) {
                    if (resId != 0) {
                        try {
                            highlight = ctx.getColor(resId);
                        } catch (Exception e) {
                            // leave the highlight unresolved
                        }
                    } else {
                        int type = tv.type;
                        if (28 <= type && type < 32) {
                            highlight = tv.data;
                        }
                    }
                }
            }
        }
        boolean hc = PlatformHelper.isHighContrastEnabled(ctx);
        int background = dark ? Palette.darkScheme.background : Palette.lightScheme.background;
        // compositeSeed is the seed drawn over the scheme background, or the background itself
        // when there is no seed; the derived colours are blended against it.
        int compositeSeed = Palette.compositeOver(seed != null ? seed : background, background);
        Integer accentOverride = this.accentColor;
        int accent = accentOverride != null ? accentOverride
                : dark ? Palette.darkScheme.accent : Palette.lightScheme.accent;
        Integer secondaryOverride = this.secondaryColor;

        // With a seed or accent override, the card, divider, hint, surface and secondary colours
        // come from Palette.blend of the accent over compositeSeed at small weights (surface 0.045
        // light, 0.065 dark). Otherwise the scheme's fixed colours are used.
        boolean seedOrAccent = seed != null || accentOverride != null;
        int hl2 = Palette.compositeOver(highlight != null ? highlight
                : dark ? Palette.darkScheme.highlight : Palette.lightScheme.highlight, compositeSeed);
        int text = Palette.blend(dark ? Palette.darkScheme.text : Palette.lightScheme.text, hl2, compositeSeed);
        int secondary = secondaryOverride != null ? secondaryOverride
                : seldefaultOr(seedOrAccent, accent, compositeSeed, dark);
        // Uses white text on the highlight when white reaches a contrast of 3.0, or 4.5 with high
        // contrast enabled; otherwise uses a fixed dark colour.
        int textOnHl = Palette.contrastRatio(-1, hl2) >= (hc ? 4.5 : 3.0) ? -1 : -16053492;
        int textOnSurface = Palette.contrastRatio(hl2, text) >= (hc ? 4.5 : 3.0) ? hl2 : accent;
        float cardTint = dark ? 0.145f : 0.11f;
        int derivedCard = seedOrAccent
                ? Palette.blend(cardTint, Palette.compositeOver(accent, compositeSeed), compositeSeed)
                : dark ? Palette.darkScheme.card : Palette.lightScheme.card;
        int derivedDivider = seedOrAccent
                ? Palette.blend(dark ? 0.083f : 0.08f, Palette.compositeOver(accent, compositeSeed), compositeSeed)
                : dark ? Palette.darkScheme.divider : Palette.lightScheme.divider;
        int derivedHint = seedOrAccent
                ? Palette.blend(dark ? 0.2f : 0.185f, Palette.compositeOver(accent, compositeSeed), compositeSeed)
                : dark ? Palette.darkScheme.hint : Palette.lightScheme.hint;
        float surfaceTint = dark ? 0.065f : 0.045f;
        int derivedSurface = seedOrAccent
                ? Palette.blend(surfaceTint, Palette.compositeOver(accent, compositeSeed), compositeSeed)
                : dark ? Palette.darkScheme.surface : Palette.lightScheme.surface;
        // The highlight is kept on the surface only if it meets the same contrast threshold there;
        // otherwise the accent is used instead.
        int highlightOnSurface = Palette.contrastRatio(hl2, derivedSurface) >= (hc ? 4.5 : 3.0) ? hl2 : accent;
        int textMuted = Palette.blend(dark ? Palette.darkScheme.textMuted : Palette.lightScheme.textMuted, hl2, compositeSeed);

        ColorSet colors = new ColorSet(dark,
                compositeSeed,
                accent,
                accentOverride != null ? accentOverride : dark ? Palette.darkScheme.accentVariant : Palette.lightScheme.accentVariant,
                secondary,
                derivedSurface,
                derivedCard,
                derivedDivider,
                derivedHint,
                hl2,
                textOnHl,
                text,
                textMuted,
                textOnSurface,
                highlightOnSurface
        );

        // The scale is textSize over 28, so 28 gives 1.0 and 35 gives 1.25, while a negative size
        // gives 1.0.
        float scale = this.textSize < 0.0f ? 1.0f : this.textSize / 28.0f;
        String str = copy.language;
        boolean z = copy.isRtl;
        return new TypefaceConfig(colors, scale, this.regularFont, this.boldFont, 1.0f, 1.0f, str, z);
    }

    /**
     * The secondary colour blends the accent over the background with weight 0.68 light or 0.64
     * dark when a seed or accent is set, else it takes the scheme's secondary.
     */
    private static int seldefaultOr(boolean seedOrAccent, int accent, int composed, boolean dark) {
        return seedOrAccent
                ? Palette.blend(dark ? 0.64f : 0.68f, Palette.compositeOver(accent, composed), composed)
                : dark ? Palette.darkScheme.secondary : Palette.lightScheme.secondary;
    }
}
