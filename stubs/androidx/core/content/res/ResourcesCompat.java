// Stand-in for androidx.core.content.res.ResourcesCompat (androidx.core): loads a font resource through the
// platform (Resources.getFont, API 26+).
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

public final class ResourcesCompat {
    public static final Object sColorStateCacheLock = new Object();

    private ResourcesCompat() {
    }

    public static Typeface loadFont(Context context, int id, TypedValue value, int style, FontCallback fontCallback,
                                    boolean isCachedOnly) {
        return context.getResources().getFont(id);
    }

    public abstract static class FontCallback {
    }
}
