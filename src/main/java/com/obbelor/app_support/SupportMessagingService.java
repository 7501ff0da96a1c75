/*
 * Routes each incoming Firebase data message in a fixed order. First, a type listed in
 * SupportPlugin.notificationTypes becomes an update event and stops there. Otherwise, only kind
 * "support" messages that carry a thread go on: they are always reported to EventBridge, then
 * posted to the tray unless SupportPlugin.showingId names the same thread. A refreshed token is
 * forwarded to the same bridge.
 */
package com.obbelor.app_support;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import bridge.EventBridge;

import com.obbelor.masahiflibya.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import util.Helpers;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import app.support.SupportPlugin;

/**
 * Receives data pushes. App update notices are passed on to the event bridge. Support messages
 * are reported by thread id and, unless that thread is the one currently shown, posted as a tray
 * notification whose tap opens the app with kind/thread extras for that thread.
 */
public final class SupportMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // The type check runs first, so a message with a listed type is handled as an update even
        // if it also says kind "support".
        if (CollectionsKt.contains(SupportPlugin.notificationTypes, data.get("type"))) {
            EventBridge.send("updateReceived", EventBridge.updatePayload(data.get("id"), data.get("app"), data.get("version"), data.get("type")));
            return;
        }
        if (!Objects.equals(data.get("kind"), "support")) return;
        String thread = data.get("thread");
        if (thread == null) return;
        // Every support message with a thread reaches the bridge, even one for the thread already
        // on screen; only the tray notification is skipped for that thread.
        EventBridge.send("received", thread);
        if (thread.equals(SupportPlugin.showingId)) return;

        RemoteMessage.Notification text = remoteMessage.getNotification();
        // Without a notification payload nothing is posted, since the title and body come only
        // from it.
        if (text == null) return;
        String title = text.getTitle() != null ? text.getTitle() : "";
        String body = text.getBody() != null ? text.getBody() : "";

        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant; 0 is
        // PERMISSION_GRANTED, so any other result ends here silently.
        if (Build.VERSION.SDK_INT >= 33 && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0)
            return;
        // Runs on every posted message, just before building on the "support" channel id.
        Helpers.createNotificationChannels(this);

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) return;
        launch.putExtra("kind", "support");
        launch.putExtra("thread", thread);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The thread's hashCode is the request code, so threads with different hashes get separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and
        // FLAG_IMMUTABLE is required when targeting API 31 or later.
        PendingIntent tap = PendingIntent.getActivity(this, thread.hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "support")
                .setSmallIcon(R.drawable.app_support_notification)
                .setColor(getColor(R.color.app_support_accent))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setContentIntent(tap);
        Notification notification = b.build();
        // The tag is the thread and the id is 0, so a newer message replaces that thread's earlier
        // notification instead of stacking. The SecurityException thrown when the permission is
        // missing is ignored.
        try { NotificationManagerCompat.from(this).notify(thread, 0, notification); }
        catch (SecurityException ignored) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        String thread = SupportPlugin.showingId;
        // The token is only handed to the bridge on each refresh; nothing is kept here.
        EventBridge.send("token", (Serializable) EventBridge.tokenPayload(token));
    }
}
