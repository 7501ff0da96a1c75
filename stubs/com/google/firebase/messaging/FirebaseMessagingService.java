// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: a plain Service to
// which a push (a RemoteMessage) and a new token are delivered by calling onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
