/*
 * Gives a view a rounded-rectangle outline whose corner radius comes from the owning
 * DismissableSheet.
 */
package app.zenbenex;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class CardOutlineProvider extends ViewOutlineProvider {
    public final DismissableSheet card;

    public CardOutlineProvider(DismissableSheet dismissableSheet) {
        this.card = dismissableSheet;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        int width = view.getWidth();
        int height = view.getHeight();
        DismissableSheet dismissableSheet = this.card;
        // When getCard() is false the rect is stretched below the view by the rounded radius, so
        // only the top corners show round; height 300 with radius 16.4 gives 316.
        outline.setRoundRect(0, 0, width, height + (dismissableSheet.getCard() ? 0 : kotlin.math.MathKt.roundToInt(dismissableSheet.cornerRadius)), dismissableSheet.cornerRadius);
    }
}
