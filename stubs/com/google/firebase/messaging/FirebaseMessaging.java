// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessaging: one instance per FirebaseApp;
// f = its executor; c() = blockingGetToken: the stand-in's registration token, made once per install and kept
// in the "com.google.firebase.messaging" preferences; k = the token store field (unused here).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    public static f9.i_2 k;
    private static FirebaseMessaging instance;

    public final Executor f = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firebase-messaging");
        thread.setDaemon(true);
        return thread;
    });
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance(t8.f_2 app) {
        if (instance == null) {
            instance = new FirebaseMessaging(app.context);
        }
        return instance;
    }

    public String c() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
