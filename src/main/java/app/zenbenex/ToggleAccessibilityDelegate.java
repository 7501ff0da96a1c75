package app.zenbenex;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

/** Makes a settings row read as the switch it holds: checkable, with the toggle's state. */
public final class ToggleAccessibilityDelegate extends View.AccessibilityDelegate {
    public final ToggleSwitchView toggle;

    public ToggleAccessibilityDelegate(ToggleSwitchView toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Switch.class.getName());
        info.setCheckable(true);
        info.setChecked(toggle.checked);
    }
}
