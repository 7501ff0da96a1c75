/*
 * Builds the app's themed dialogs from a DownloadCoordinator that carries the host context and the
 * theme. createLayout makes the padded vertical container and callers add their views to it.
 * createDialog then wraps that container in a rounded, scrollable, width-capped window.
 * showConfirmDialog follows this order: it builds the layout, adds the title, body and button row,
 * creates the dialog, attaches the click listeners and shows it. A shared main-thread Handler and
 * a single background executor are kept as static fields.
 */
package app.zenbenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.audio2.LocalizedStrings;
import app.zenbenex.media.DownloadCoordinator;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds and shows the app's themed dialogs.
 */
public final class DialogHelper {
    /**
     * Posts work to the main (UI) thread, which owns every view these dialogs create.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread runs submitted tasks one at a time, in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(1));

    // Vertical content container with the standard padding.
    public static LinearLayout createLayout(DownloadCoordinator helper) {
        // helper.host must be a Context, or this cast throws.
        Context context = (Context) helper.host;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24 dp of padding on all four sides, converted to pixels for the current density.
        int pad = helper.dpToPx(24.0f);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    // Wraps the content in a rounded, scrollable dialog; the flag marks the window as secure.
    public static Dialog createDialog(Activity activity, DownloadCoordinator helper, LinearLayout layout, boolean immersive) {
        // helper.state must be a TypefaceConfig; it supplies the surface colour and the fontSize
        // factor that scales the corner radius.
        TypefaceConfig typefaceConfig = (TypefaceConfig) helper.state;

        Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (immersive) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which blocks screenshots and
                // screen recording of this window.
                window.setFlags(8192, 8192);
            }
        }

        FrameLayout root = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(typefaceConfig.source.surface);
        // The radius scales with fontSize; for example, fontSize 1.5 gives 42 dp.
        background.setCornerRadius(helper.dpToPixelsFloat(28.0f * typefaceConfig.fontSize));
        root.setBackground(background);
        // 0 is LAYOUT_DIRECTION_LTR, so the container is laid out left-to-right whatever the
        // locale.
        root.setLayoutDirection(0);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(layout);
        root.addView(scrollView);

        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded drawable show through; otherwise
            // the default rectangle would fill the corners.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // The width is the smaller of 92% of the screen and 480 dp, and -2 is WRAP_CONTENT
            // height; on a 1080 px screen at density 3, min(993, 1440) gives 993 px.
            dialogWindow.setLayout(Math.min((int) (metrics.widthPixels * 0.92), helper.dpToPx(480.0f)), -2);
        }

        return dialog;
    }

    // Message dialog with an optional title and an optional confirm action.
    public static void showConfirmDialog(Activity activity, LocalizedStrings strings,
                                         String message, ThemeStyle variant,
                                         String title, kotlin.Pair primaryButton,
                                         int flags) {
        Button negativeView;
        Button primaryView;
        // Flag bits 0x20 and 0x40 discard the title and the primary button, so a caller can omit
        // them.
        if ((flags & 0x20) != 0) {
            title = null;
        }
        if ((flags & 0x40) != 0) {
            primaryButton = null;
        }

        DownloadCoordinator helper = new DownloadCoordinator(activity, variant.createTheme(activity, strings));
        LinearLayout layout = createLayout(helper);

        if (title != null) {
            TextView titleView = helper.createTitleText(title);
            layout.addView(titleView, helper.createMatchWidthParams(0.0f));
        }

        if (message != null) {
            TextView bodyView = helper.createBodyText(message);
            // The body gets a 14 dp top margin only when a title sits above it.
            float topMarginDp = title != null ? 14.0f : 0.0f;
            layout.addView(bodyView, helper.createMatchWidthParams(topMarginDp));
        }

        boolean hasPrimary = primaryButton != null;
        // With a primary action, the secondary button is the localized "delete.cancel" label;
        // without one it reads "OK". The boolean is true only when this is the sole button.
        Button secondaryButton = helper.createActionButton(hasPrimary ? strings.lookupString("delete.cancel") : "OK", !hasPrimary);
        if (primaryButton != null) {
            primaryView = helper.createActionButton((String) primaryButton.getFirst(), true);
            negativeView = primaryView;
        } else {
            primaryView = null;
            negativeView = null;
        }

        LinearLayout buttonRow;
        // When present, the primary button goes after the secondary button in the row.
        if (negativeView != null) {
            Button[] actions = new Button[]{secondaryButton, negativeView};
            buttonRow = helper.createButtonRow(Arrays.copyOf(actions, actions.length));
        } else {
            Button[] actions = new Button[]{secondaryButton};
            buttonRow = helper.createButtonRow(Arrays.copyOf(actions, actions.length));
        }

        LinearLayout.LayoutParams actionParams = helper.createMatchWidthParams(22.0f);
        layout.addView(buttonRow, actionParams);

        // false, so this dialog's window is never marked secure.
        Dialog dialog = createDialog(activity, helper, layout, false);
        secondaryButton.setOnClickListener(new DialogDismissListener(dialog, 1));

        if (primaryButton != null) {
            // The pair's first value is the button label and its second is the Function0 run on
            // click; a second value of any other type fails this cast.
            kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) primaryButton.getSecond();
            if (negativeView != null) {
                negativeView.setOnClickListener(new DismissClickListener(dialog, action));
            }
        }

        dialog.show();
    }
}
