package app.zenbenex.media;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.audio2.ColorSet;
import app.audio2.Palette;
import app.audio2.TextMetrics;
import app.zenbenex.TypefaceConfig;
import java.util.Map;

/**
 * Four roles share this class. The install certificate role: the certificate text as received
 * (value) and the key/value claims read from its payload (exp, install, att, recheck);
 * AppUtils.parseCertificate builds it. The view builder role of the sharing dialogs and sheet:
 * the host context, the theme (state, a TypefaceConfig), dp conversion and the themed title, body,
 * buttons and rows. ConfigLoader's context holder (kind 4: the audio service). The record plugin's
 * encoded-bytes stream (handler, sink).
 */
public final class DownloadCoordinator {
    public final String value;
    public final Map<String, String> claims;
    public final Object host;
    public final Object state;
    /** The system audio service (ConfigLoader's kind 4 reads the output sample rate from it). */
    public final Object audioManager;
    /** The record stream role: the Handler encoded bytes are posted on (FrameEncoder) ... */
    public Object handler;
    /** ... and the Dart event sink they go to while Dart listens (codec/DispatchTask kind 9). */
    public volatile Object sink;

    public DownloadCoordinator(String value, Map<String, String> claims) {
        this.value = value;
        this.claims = claims;
        this.host = null;
        this.state = null;
        this.audioManager = null;
    }

    /** ConfigLoader's context-bound form: kind 4 holds the audio service, other kinds only the context. */
    public DownloadCoordinator(Context context, int kind) {
        this.value = null;
        this.claims = null;
        this.host = context;
        this.state = null;
        this.audioManager = kind == 4 ? context.getSystemService(Context.AUDIO_SERVICE) : null;
    }

    public DownloadCoordinator(Context host, TypefaceConfig state) {
        this.value = null;
        this.claims = null;
        this.host = host;
        this.state = state;
        this.audioManager = null;
    }

    public final float dpToPixelsFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ((Context) host).getResources().getDisplayMetrics());
    }

    public final int dpToPx(float dp) {
        return Math.round(dpToPixelsFloat(dp));
    }

    /** A new text view styled by styleText; mask bits 8 and 16 leave typeface and single line at their defaults. */
    public static TextView createTextView(DownloadCoordinator coord, String text, TextMetrics metrics, int color, Typeface typeface, int mask) {
        TextView view = new TextView((Context) coord.host);
        coord.styleText(view, text, metrics, color, (mask & 8) != 0 ? null : typeface, false);
        return view;
    }

    /**
     * Text in the theme's typefaces (or the one given): size and line height in sp, weight 600 and
     * up bold, letter spacing; singleLine keeps it on one line, cut at the end.
     */
    public final void styleText(TextView view, String text, TextMetrics metrics, int color, Typeface typeface, boolean singleLine) {
        TypefaceConfig config = (TypefaceConfig) state;
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, metrics.width);
        view.setLineHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.height,
                ((Context) host).getResources().getDisplayMetrics())));
        view.setLetterSpacing(metrics.spacing);
        boolean bold = metrics.lines >= 600;
        Typeface face = typeface != null ? typeface : bold ? config.boldTypeface : config.regularTypeface;
        view.setTypeface(face != null ? face : bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        if (singleLine) {
            view.setSingleLine(true);
            view.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
    }

    public final TextView createTitleText(String text) {
        TypefaceConfig config = (TypefaceConfig) state;
        return createTextView(this, text, Palette.defaultLayout.scale(config.fontSize), config.source.textColor, null, 24);
    }

    public final TextView createBodyText(String text) {
        TypefaceConfig config = (TypefaceConfig) state;
        return createTextView(this, text, Palette.largeLayout(config.detectScript()).scale(config.fontSize), config.source.accentVariant, null, 24);
    }

    /** Full width, content height, topDp above. */
    public final LinearLayout.LayoutParams createMatchWidthParams(float topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(topDp);
        return params;
    }

    /** A filled highlight button when primary, else a text button in the highlight colour. */
    public final Button createActionButton(String text, boolean primary) {
        TypefaceConfig config = (TypefaceConfig) state;
        ColorSet colors = config.source;
        Button button = new Button((Context) host);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Palette.defaultLayout.width * config.fontSize);
        Typeface face = config.boldTypeface;
        button.setTypeface(face != null ? face : Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPixelsFloat(20.0f));
        background.setColor(primary ? colors.highlight : 0);
        button.setBackground(background);
        button.setTextColor(primary ? colors.textOnHighlight : colors.highlightOnSurface);
        button.setMinHeight(dpToPx(40.0f));
        button.setPadding(dpToPx(16.0f), 0, dpToPx(16.0f), 0);
        return button;
    }

    /** The buttons side by side at the end of a full-width row, 8dp apart. */
    public final LinearLayout createButtonRow(Button[] buttons) {
        LinearLayout row = new LinearLayout((Context) host);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        for (int i = 0; i < buttons.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                setStartMargin(params, 8.0f);
            }
            row.addView(buttons[i], params);
        }
        return row;
    }

    public final void setStartMargin(LinearLayout.LayoutParams params, float dp) {
        params.setMarginStart(dpToPx(dp));
    }

    /** Adds each (view, layout params) pair in order. */
    public final void addChildViews(LinearLayout parent, kotlin.Pair[] children) {
        for (kotlin.Pair child : children) {
            parent.addView((View) child.getFirst(), (ViewGroup.LayoutParams) child.getSecond());
        }
    }

    /** A rounded rectangle in color with the corner radius in dp. */
    public final GradientDrawable rounded(float radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPixelsFloat(radiusDp));
        drawable.setColor(color);
        return drawable;
    }

    // The short names app.codec.DispatchTask's sheet and card code use for the members above.
    public final int dp(float dp) {
        return dpToPx(dp);
    }

    public final float dpf(float dp) {
        return dpToPixelsFloat(dp);
    }

    public final LinearLayout.LayoutParams spaced(float topDp) {
        return createMatchWidthParams(topDp);
    }

    public final TextView heading(String text) {
        return createTitleText(text);
    }

    public final TextView body(String text) {
        return createBodyText(text);
    }

    public final Button button(String text, boolean primary) {
        return createActionButton(text, primary);
    }

    public final LinearLayout buttonRow(Button[] buttons) {
        return createButtonRow(buttons);
    }

    public final void marginStart(LinearLayout.LayoutParams params, float dp) {
        setStartMargin(params, dp);
    }

    public final void addAll(LinearLayout parent, kotlin.Pair[] children) {
        addChildViews(parent, children);
    }
}
