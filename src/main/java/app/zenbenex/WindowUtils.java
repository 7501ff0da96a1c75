/*
 * Static helpers for Android windows, icons and image picking. Most branch on
 * Build.VERSION.SDK_INT to use a newer API or its older equivalent. None keeps state, so they can
 * be called in any order.
 */
package app.zenbenex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public abstract class WindowUtils {

    /**
     * Returns (top, bottom) in pixels as boxed Integers; from API 30 the display cutout is merged
     * with the system bars, while older levels read only the system window insets.
     */
    public static Pair systemBarInsets(final WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 30) {
            final Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
            final Integer top = insets.top;
            final Integer bottom = insets.bottom;
            return new Pair(top, bottom);
        }
        final Integer top = windowInsets.getSystemWindowInsetTop();
        final Integer bottom = windowInsets.getSystemWindowInsetBottom();
        return new Pair(top, bottom);
    }

    public static Icon createAdaptiveIcon(final Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    /**
     * Returns null when no installed activity handles the action.
     */
    public static ResolveInfo resolvePickImagesActivity(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getPackageManager().resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 1114112);
    }

    /**
     * Maps the three handled input types to a MIME filter, with null for m.c_2; any other type
     * throws NoWhenBranchMatchedException.
     */
    public static String getMimeTypeFilter(final m.f_2 pickerInput) {
        Intrinsics.checkNotNullParameter(pickerInput, "input");
        if (pickerInput instanceof m.d_2) {
            return "image/*";
        }
        if (pickerInput instanceof m.e_2) {
            return "video/*";
        }
        if (pickerInput instanceof m.c_2) {
            return null;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * The API 30 check runs first, so getExtensionVersion, present from API 30, is never reached
     * on older devices.
     */
    public static boolean isPhotoPickerAvailable() {
        return Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2);
    }

    public static void setupTransparentDialog(final Window window, final boolean isDialog, final boolean lightTheme) {
        window.setLayout(-1, -1);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(-2147483390);
        window.setDimAmount(0.4f);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // The contrast-enforcement setters exist only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarContrastEnforced(false);
            window.setStatusBarContrastEnforced(false);
        }
        // Light bar appearance applies only to non-dialog windows with a light theme.
        final boolean lightNavigation = lightTheme && !isDialog;
        // From API 30, inset fitting is cleared so content lays out under the bars; older levels
        // use systemUiVisibility flags instead.
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.setFitInsetsTypes(0);
            attributes.setFitInsetsSides(0);
            window.setAttributes(attributes);
            window.setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = window.getInsetsController();
            // With no controller, the bar appearance is left unchanged.
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(lightNavigation ? 16 : 0, 24);
            }
        }
        else {
            window.getDecorView().setSystemUiVisibility(lightNavigation ? 1808 : 1792);
        }
        // Dialogs get the standard dialog animation; other windows use the input-method animation.
        window.setWindowAnimations(isDialog ? android.R.style.Animation_Dialog : android.R.style.Animation_InputMethod);
    }

    /**
     * fits=true clears bit 0x100 of the visibility flags and fits=false sets it, leaving every
     * other bit unchanged; the decor fitting setting is then set to match.
     */
    public static void setLayoutStable(final Window window, final boolean fits) {
        final View decorView = window.getDecorView();
        final int systemUiVisibility = decorView.getSystemUiVisibility();
        int visibility;
        if (fits) {
            visibility = (systemUiVisibility & 0xFFFFFEFF);
        }
        else {
            visibility = (systemUiVisibility | 0x100);
        }
        decorView.setSystemUiVisibility(visibility);
        window.setDecorFitsSystemWindows(fits);
    }

    public static void setFitsSystemWindows(final Window window, final boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
