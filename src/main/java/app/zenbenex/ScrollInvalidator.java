package app.zenbenex;

import android.view.View;

/** Redraws a ScrollFadeLayout when its content scrolls, so its edge fades follow the position. */
public final class ScrollInvalidator implements View.OnScrollChangeListener {
    public final ScrollFadeLayout owner;

    public ScrollInvalidator(ScrollFadeLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        owner.invalidate();
    }
}
