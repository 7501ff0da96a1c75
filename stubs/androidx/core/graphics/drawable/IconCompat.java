// Stand-in for androidx.core.graphics.drawable.IconCompat (AndroidX core): wraps a platform Icon. Member names
// are the ones its callers use: c = createFromIcon, h = toIcon.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Icon;

public class IconCompat {
    private final Icon icon;

    private IconCompat(Icon icon) {
        this.icon = icon;
    }

    public static IconCompat c(Icon icon) {
        if (icon == null) {
            throw new NullPointerException("icon");
        }
        return new IconCompat(icon);
    }

    public Icon h(Context context) {
        return icon;
    }
}
