package app.audio2;

/**
 * The resolved colours of the sharing UI that ThemeStyle.createTheme builds (TypefaceConfig.source;
 * ToggleSwitchView's colours): the dark flag and fourteen colours in createTheme's order. Text is
 * drawn in the ink (accent); the two highlight tints are the highlight laid faintly over the
 * background.
 */
public final class ColorSet {
    public final boolean dark;
    public final int backgroundColor;
    public final int accent;
    public final int accentVariant;
    public final int secondary;
    public final int surface;
    public final int card;
    public final int dividerColor;
    public final int hint;
    public final int highlight;
    public final int textOnHighlight;
    public final int highlightTint;
    public final int highlightTintMuted;
    public final int textOnSurface;
    public final int highlightOnSurface;
    /** Labels, titles and the recovery code. */
    public final int textColor;
    /** The sheet's drag handle is drawn in the hint colour. */
    public final int handleColor;
    /** A switched-on toggle's track is the highlight, a switched-off one the hint colour. */
    public final int checkedColor;
    public final int uncheckedColor;
    // The names the sheet and card code (app.codec.DispatchTask) reads: the app icon tile in the
    // highlight with its glyph in the text-on-highlight colour, bullet icons in the highlight
    // that holds on surfaces, the bullet list on the surface, the quote on the card, the
    // quote's attribution in the secondary ink and the notice in the strong ink grey.
    public final int iconBackground;
    public final int iconColor;
    public final int accentColor;
    public final int listBackground;
    public final int quoteBackground;
    public final int secondaryColor;
    public final int noticeColor;

    public ColorSet(boolean dark, int background, int accent, int accentVariant, int secondary, int surface,
                    int card, int divider, int hint, int highlight, int textOnHighlight, int highlightTint,
                    int highlightTintMuted, int textOnSurface, int highlightOnSurface) {
        this.dark = dark;
        this.backgroundColor = background;
        this.accent = accent;
        this.accentVariant = accentVariant;
        this.secondary = secondary;
        this.surface = surface;
        this.card = card;
        this.dividerColor = divider;
        this.hint = hint;
        this.highlight = highlight;
        this.textOnHighlight = textOnHighlight;
        this.highlightTint = highlightTint;
        this.highlightTintMuted = highlightTintMuted;
        this.textOnSurface = textOnSurface;
        this.highlightOnSurface = highlightOnSurface;
        this.textColor = accent;
        this.handleColor = hint;
        this.checkedColor = highlight;
        this.uncheckedColor = hint;
        this.iconBackground = highlight;
        this.iconColor = textOnHighlight;
        this.accentColor = highlightOnSurface;
        this.listBackground = surface;
        this.quoteBackground = card;
        this.secondaryColor = secondary;
        this.noticeColor = accentVariant;
    }
}
