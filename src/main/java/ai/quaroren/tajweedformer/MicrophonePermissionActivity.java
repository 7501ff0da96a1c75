/*
 * Shows no screen of its own: on a fresh start it asks the system for the record-audio permission,
 * and as soon as the answer to that request arrives it finishes with no exit animation.
 */
package ai.quaroren.tajweedformer;

import android.app.Activity;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class MicrophonePermissionActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch asks, so an activity recreated with saved state does not raise a
        // second permission dialog.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 7341);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations() && isFinishing()) {
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity finishes whatever the user answered; the grant results are never read here.
        if (requestCode == 7341) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
