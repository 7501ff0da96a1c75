/*
 * Settings-screen actions packaged as no-argument callbacks, each bound to one SettingsView and
 * chosen by kind. Kind 0 shows an explanation dialog, kind 1 re-syncs the sharing toggle from the
 * consent store, and kind 2 builds and shows a delete-confirmation dialog. Any other kind hands a
 * TaskRunnable to the shared executor. Kind 2 passes a kind-1 instance of this class to its
 * delete-button listener, and every kind returns Unit.
 */
package app.zenbenex;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import app.audio2.LocalizedStrings;
import app.audio2.SharingManager;
import app.zenbenex.media.DownloadCoordinator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public final class DialogTask extends Lambda implements Function0 {
    public final int kind;
    public final SettingsView owner;

    public DialogTask(SettingsView settingsView, int i) {
        super(0);
        this.kind = i;
        this.owner = settingsView;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsView view = this.owner;
        int i = this.kind;
        switch (i) {
            case 0: {
                Activity activity = view.activity;
                SharingManager sharing = view.preferences;
                ThemeStyle theme = view.theme;
                ExecutorService executor = DialogHelper.executor;
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(sharing, "sharing");
                Intrinsics.checkNotNullParameter(theme, "theme");
                // The body text comes from the "what.detail" key and the title from
                // "settings.what", each looked up in a fresh currentCopy() of the strings.
                DialogHelper.showConfirmDialog(activity, sharing.currentCopy(), sharing.currentCopy().lookupString("what.detail"), theme, sharing.currentCopy().lookupString("settings.what"), null, 80);
                break;
            }
            case 1: {
                // The checked state is read directly from the consent store's isGranted(), with
                // false as the second argument, so the toggle reflects what the store holds at
                // this moment.
                view.toggle.updateChecked(view.preferences.store.isGranted(), false);
                break;
            }
            case 2: {
                Button[] buttons = new Button[2];
                Activity activity = view.activity;
                SharingManager sharing = view.preferences;
                ThemeStyle theme = view.theme;
                // Created before the dialog is built and handed to the delete listener. When run,
                // it re-reads the consent store into the toggle.
                DialogTask refreshTask = new DialogTask(view, 1);
                ExecutorService executor = DialogHelper.executor;
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(sharing, "sharing");
                Intrinsics.checkNotNullParameter(theme, "theme");
                LocalizedStrings strings = sharing.currentCopy();
                // This one builder creates the title, body, buttons, row and layout params below,
                // all themed for this activity and set of strings.
                DownloadCoordinator builder = new DownloadCoordinator(activity, theme.createTheme(activity, strings));
                ExecutorService layoutExecutor = DialogHelper.executor;
                LinearLayout layout = DialogHelper.createLayout(builder);
                layout.addView(builder.createTitleText(strings.lookupString("settings.delete")));
                // "{days}" is replaced with strings.deleteDays, so 30 days shows as "30".
                layout.addView(builder.createBodyText(StringsKt.replace(strings.lookupString("delete.confirm"), "{days}", String.valueOf(strings.deleteDays), false)), builder.createMatchWidthParams(14.0f));
                // Array order sets the row order, cancel first and then delete. createActionButton
                // receives false for cancel and true for delete.
                Button cancelButton = buttons[0] = builder.createActionButton(strings.lookupString("delete.cancel"), false);
                Button deleteButton = builder.createActionButton(strings.lookupString("delete.action"), true);
                buttons[1] = deleteButton;
                layout.addView(builder.createButtonRow(Arrays.copyOf(buttons, 2)), builder.createMatchWidthParams(22.0f));
                // The dialog is created before the listeners are attached because both listeners
                // take it as a constructor argument.
                Dialog dialog = DialogHelper.createDialog(activity, builder, layout, false);
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 0));
                deleteButton.setOnClickListener(new ShareClickListener(deleteButton, dialog, activity, sharing, theme, refreshTask));
                dialog.show();
                break;
            }
            default: {
                Activity activity = view.activity;
                SharingManager sharing = view.preferences;
                ThemeStyle theme = view.theme;
                ExecutorService executor = DialogHelper.executor;
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(sharing, "sharing");
                Intrinsics.checkNotNullParameter(theme, "theme");
                // The work is submitted to DialogHelper.executor rather than run here, so invoke
                // returns before the mode-1 TaskRunnable has run.
                DialogHelper.executor.execute(new TaskRunnable(sharing, activity, theme, 1));
                break;
            }
        }
        return unit;
    }
}
