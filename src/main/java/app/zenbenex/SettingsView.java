/*
 * Builds a vertical settings panel for an activity: a row pairing a label with a toggle switch,
 * then three tappable text rows. Everything is styled from a theme built with the session's
 * localized strings. The toggle starts from the stored grant state and reports changes through a
 * callback that also holds the row and this view. Each text row runs a DialogTask with a different
 * index.
 */
package app.zenbenex;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.CallbackDispatch;
import app.audio2.LocalizedStrings;
import app.audio2.Palette;
import app.audio2.SharingManager;
import app.audio2.TextMetrics;
import app.zenbenex.media.DownloadCoordinator;

public final class SettingsView extends LinearLayout {
    public final Activity activity;
    public final ThemeStyle theme;
    public final ToggleSwitchView toggle;
    public final SharingManager preferences;

    public SettingsView(Activity activity, ModelClient client, ThemeStyle theme) {
        super(activity);
        this.activity = activity;
        this.theme = theme;
        // Keeps the client's session; its store supplies the toggle's initial checked state.
        this.preferences = client.runtime.session;
        setOrientation(VERTICAL);

        LocalizedStrings strings = preferences.currentCopy();
        TypefaceConfig config = theme.createTheme(activity, strings);
        DownloadCoordinator coord = new DownloadCoordinator(activity, config);
        // Forces a left-to-right layout for the panel, whatever the direction of the strings.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        TextMetrics metrics = Palette.largeLayout(config.detectScript()).scale(1.0f);
        String toggleText = strings.lookupString("settings.toggle");
        ToggleSwitchView toggleView = new ToggleSwitchView(activity, config.source, config.enabled);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, coord.dpToPx(8.0f), 0, coord.dpToPx(8.0f));
        row.setMinimumHeight(coord.dpToPx(44.0f));

        TextView label = DownloadCoordinator.createTextView(coord, toggleText, metrics, config.source.textColor, null, 24);
        // The label gets zero width with weight 1, so it fills the row's free space. The toggle
        // keeps its wrapped width, set 12 dp from the label by its start margin.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coord.setStartMargin(toggleParams, 12.0f);
        coord.addChildViews(row, new kotlin.Pair[]{
            new kotlin.Pair(label, labelParams),
            new kotlin.Pair(toggleView, toggleParams)
        });

        // Makes the whole row clickable and focusable. Its taps go to a dispatcher holding the
        // toggle, and its accessibility goes to a delegate built on the toggle.
        row.setClickable(true);
        row.setFocusable(true);
        row.setOnClickListener(new ClickDispatcher(5, toggleView));
        row.setAccessibilityDelegate(new ToggleAccessibilityDelegate(toggleView));
        toggleView.setOnChange(new BranchLambda(3, row, new CallbackDispatch(6, this)));
        toggle = toggleView;
        toggle.updateChecked(preferences.store.isGranted(), false);
        // Raises the row's minimum height from the 44 dp set earlier to 48 dp.
        row.setMinimumHeight(coord.dpToPx(48.0f));

        addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(createRow(coord, metrics, strings.lookupString("settings.what"), new DialogTask(this, 0)),
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(createRow(coord, metrics, strings.lookupString("settings.delete"), new DialogTask(this, 2)),
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(createRow(coord, metrics, strings.lookupString("recovery.reveal"), new DialogTask(this, 3)),
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds a tappable text row in the coordinator's theme text colour, with 12 dp vertical
     * padding and at least 48 dp height, whose click runs onClick. The coordinator's state must be
     * a TypefaceConfig, or the cast fails.
     */
    public static TextView createRow(DownloadCoordinator coord, TextMetrics metrics, String text, kotlin.jvm.functions.Function0 onClick) {
        TextView view = DownloadCoordinator.createTextView(coord, text, metrics, ((TypefaceConfig) coord.state).source.textColor, null, 24);
        int padding = coord.dpToPx(12.0f);
        view.setPadding(0, padding, 0, padding);
        view.setMinHeight(coord.dpToPx(48.0f));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ClickDispatcher(onClick));
        return view;
    }
}
