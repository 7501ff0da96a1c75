// Stand-in for share_plus's ShareSuccessManager, under the name its callers use: s = the pending share call,
// t = whether it has been answered; the chooser's result (request 22643) answers the pending call with the
// target SharePlusPendingIntent recorded.
package qb;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b_2 implements PluginRegistry.ActivityResultListener {
    public MethodChannel.Result s;
    public final AtomicBoolean t = new AtomicBoolean(true);

    /** Keeps the share call to answer; refuses a second one while the first is unanswered. */
    public boolean setCallback(MethodChannel.Result result) {
        if (t.compareAndSet(true, false)) {
            SharePlusPendingIntent.result = "";
            s = result;
            return true;
        }
        result.error("Share callback error", "prior share-sheet did not call back, did you await it? Maybe use non-result variant", null);
        return false;
    }

    public void clear() {
        t.set(true);
        s = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 22643) {
            return false;
        }
        if (t.compareAndSet(false, true) && s != null) {
            s.success(SharePlusPendingIntent.result);
            s = null;
        }
        return true;
    }
}
