// Stand-in for share_plus's dev.fluttercommunity.plus.share.SharePlusPendingIntent: the receiver the chooser
// reports the chosen target to; it keeps the chosen component.
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SharePlusPendingIntent extends BroadcastReceiver {
    public static String result = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        result = chosen instanceof ComponentName ? ((ComponentName) chosen).flattenToString() : String.valueOf(chosen);
    }
}
