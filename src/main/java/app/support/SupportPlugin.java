package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;

import app.tasks.j0_2;

import com.google.firebase.messaging.FirebaseMessaging;

import fc.n_2;
import fc.o_2;
import fc.p_2;
import fc.q_2;
import fc.t_2;
import fc.u_2;

import j1.x_2;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import k6.k;

import recorder.m_2;

import od.h_2;

import sc.i_2;
import sc.j_2;

import t8.f_2;

import tc.g_2;

import y.e0_2;

// Flutter plugin that reports opened push notifications over the push channel
// and answers the push-related method calls.
public final class SupportPlugin implements bc.b_2, o_2, cc.a_2, t_2, u_2 {

    // Update push (app_update/broadcast) the user opened, held until
    // "takeOpenedUpdate" hands it over.
    public static volatile g_2 openedUpdate;
    // Thread id from an opened support push, held until "takeOpened" hands it over.
    public static volatile String openedThread;

    // Push types that are reported as opened updates.
    public static final Set notificationTypes;
    // Every instance currently attached to an engine.
    public static final LinkedHashSet engines;
    public Context context;
    public q_2 pushChannel;
    public q_2 videoChannel;
    public cc.b_2 binding;
    public Activity activity;
    public ec.i_2 permissionResult;
    // Notification tag last passed to "setShowing"; that notification is cancelled.
    public static volatile String showingId;

    /**
     * Returns true when the intent was a push this plugin consumed. Update pushes are checked
     * before support pushes.
     */
    public final boolean handleIntent(Intent intent) {
        BaseBundle extras;
        if (intent != null && (extras = intent.getExtras()) != null) {
            String string = extras.getString("type");
            if (j_2.P((Iterable) notificationTypes, string)) {
                // Removing the marker keeps a later pass over the same intent, such as a reattach
                // to the host activity, from reporting the push again.
                intent.removeExtra("type");
                g_2 update = t8.b_2.R0(extras.getString("id"), extras.getString("app"), extras.getString("version"), string);
                // The update is kept in a static field so Dart can still take it when no channel
                // is attached yet.
                openedUpdate = update;
                q_2 channel = this.pushChannel;
                if (channel == null) {
                    return true;
                }
                channel.a("updateOpened", update, null);
                return true;
            }
            // A support push needs kind "support" and a non-null thread. Otherwise the intent is
            // left untouched and false is returned.
            if (!gd.j_2.a(extras.getString("kind"), "support")) {
                return false;
            }
            String string2 = extras.getString("thread");
            if (string2 == null) {
                return false;
            }
            intent.removeExtra("kind");
            openedThread = string2;
            q_2 channel2 = this.pushChannel;
            if (channel2 == null) {
                return true;
            }
            channel2.a("opened", string2, null);
            return true;
        }
        return false;
    }

    @Override // bc.b_2
    public final void onAttachedToEngine(bc.a_2 flutter) {
        gd.j_2.e(flutter, "flutter");
        Context context = flutter.a;
        gd.j_2.d(context, "getApplicationContext(...)");
        this.context = context;
        // The channel names must match the names used on the Dart side.
        q_2 channel = new q_2(flutter.c, "com.obbelor.app_support/push");
        channel.b(this);
        this.pushChannel = channel;
        q_2 channel2 = new q_2(flutter.c, "com.obbelor.app_support/video");
        channel2.b(new b3.a_2(12, this));
        this.videoChannel = channel2;
        Context context2 = this.context;
        if (context2 == null) {
            gd.j_2.j("context");
            throw null;
        }
        z4.a_2.r(context2);
        LinkedHashSet linkedHashSet = engines;
        // The engines set is shared by all instances, so it is only changed under its own lock.
        synchronized (linkedHashSet) {
            linkedHashSet.add(this);
        }
    }

    @Override // cc.a_2
    public final void onAttachedToActivity(cc.b_2 binding) {
        gd.j_2.e(binding, "binding");
        this.binding = binding;
        k activityBinding = (k) binding;
        x_2 hostActivity = (x_2) activityBinding.s;
        this.activity = hostActivity;
        // Both registrations made here are undone in onDetachedFromActivity.
        activityBinding.b(this);
        activityBinding.c(this);
        // Handling the launch intent lets an app cold-started from a notification report it.
        handleIntent(hostActivity.getIntent());
    }

    @Override // cc.a_2
    public final void onDetachedFromActivity() {
        cc.b_2 currentBinding = this.binding;
        if (currentBinding != null) {
            ((HashSet) ((k) currentBinding).w).remove(this);
        }
        cc.b_2 currentBinding2 = this.binding;
        if (currentBinding2 != null) {
            ((HashSet) ((k) currentBinding2).u).remove(this);
        }
        this.binding = null;
        this.activity = null;
        // A pending permission request is answered false on detach, so the Dart call never hangs.
        ec.i_2 pending = this.permissionResult;
        if (pending != null) {
            pending.a(false);
        }
        this.permissionResult = null;
    }

    @Override // cc.a_2
    public final void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override // bc.b_2
    public final void onDetachedFromEngine(bc.a_2 flutter) {
        gd.j_2.e(flutter, "flutter");
        q_2 channel = this.pushChannel;
        if (channel != null) {
            channel.b(null);
        }
        this.pushChannel = null;
        q_2 channel2 = this.videoChannel;
        if (channel2 != null) {
            channel2.b(null);
        }
        this.videoChannel = null;
        LinkedHashSet linkedHashSet = engines;
        synchronized (linkedHashSet) {
            linkedHashSet.remove(this);
        }
    }

    @Override // fc.o_2
    public final void onMethodCall(n_2 call, p_2 result) {
        gd.j_2.e(call, "call");
        String str = call.a;
        if (str != null) {
            String str2 = null;
            ec.i_2 methodResult = (ec.i_2) result;
            switch (str) {
                case "takeOpenedUpdate":
                    // Each value is handed over once. Later calls return null until another push
                    // is opened.
                    methodResult.a(openedUpdate);
                    openedUpdate = null;
                    return;
                case "takeOpened":
                    methodResult.a(openedThread);
                    openedThread = null;
                    return;
                case "installId":
                    // SHA-256 of "<package>:<android_id>", joined and cut to 32 characters.
                    try {
                        Context context = this.context;
                        if (context == null) {
                            gd.j_2.j("context");
                            throw null;
                        }
                        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        // A missing or empty android_id, or any exception, answers null.
                        if (!(string == null || string.length() == 0)) {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                            Context context2 = this.context;
                            if (context2 == null) {
                                gd.j_2.j("context");
                                throw null;
                            }
                            byte[] bytes = (context2.getPackageName() + ":" + string).getBytes(pd.a_2.a);
                            gd.j_2.d(bytes, "getBytes(...)");
                            byte[] digest = messageDigest.digest(bytes);
                            gd.j_2.d(digest, "digest(...)");
                            str2 = pd.p_2.m0(i_2.L(digest, "", new j0_2(10), 30), 32);
                        }
                    } catch (Exception unused) {
                    }
                    methodResult.a(str2);
                    return;
                case "token": {
                    FirebaseMessaging firebaseMessaging;
                    try {
                        if (this.context == null) {
                            gd.j_2.j("context");
                            throw null;
                        }
                        ArrayList apps;
                        // The default Firebase app is initialized only when none exist. The list
                        // is copied under Firebase's lock.
                        synchronized (f_2.j) {
                            apps = new ArrayList(f_2.k.values());
                        }
                        if (apps.isEmpty()) {
                            Context context3 = this.context;
                            if (context3 == null) {
                                gd.j_2.j("context");
                                throw null;
                            }
                            f_2.e(context3);
                        }
                        f9.i_2 store = FirebaseMessaging.k;
                        synchronized (FirebaseMessaging.class) {
                            firebaseMessaging = FirebaseMessaging.getInstance(f_2.b());
                        }
                    } catch (Exception unused2) {
                        // If no messaging instance can be obtained, the call answers null rather
                        // than an error.
                        methodResult.a(null);
                        return;
                    }
                    gd.j_2.b(firebaseMessaging);
                    f8.i_2 completionSource = new f8.i_2();
                    firebaseMessaging.f.execute(new m_2(0, firebaseMessaging, completionSource));
                    CallbackAdapter callbackAdapter = new CallbackAdapter(methodResult, 0);
                    // The result is answered later, when the token task completes. A failed task
                    // answers null.
                    completionSource.a.a(callbackAdapter);
                    return;
                }
                case "setShowing":
                    Object obj = call.b;
                    // A non-string argument clears the tag. A string tag cancels the notification
                    // with that tag and id 0.
                    showingId = obj instanceof String ? (String) obj : null;
                    String str3 = showingId;
                    if (str3 != null) {
                        Context context4 = this.context;
                        if (context4 == null) {
                            gd.j_2.j("context");
                            throw null;
                        }
                        e0_2 notificationManager = new e0_2(context4);
                        notificationManager.a(str3, 0);
                    }
                    methodResult.a(null);
                    return;
                case "requestPermission":
                    // Runtime notification permission exists only from API 33. Below that, or when
                    // it is already granted, the call answers whether notifications are enabled.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Context context5 = this.context;
                        if (context5 == null) {
                            gd.j_2.j("context");
                            throw null;
                        }
                        if (h_2.i(context5, "android.permission.POST_NOTIFICATIONS") != 0) {
                            Activity activity = this.activity;
                            // Only one request may be outstanding. A second call, or a call with
                            // no activity, answers false at once.
                            if (activity == null || permissionResult != null) {
                                methodResult.a(false);
                                return;
                            } else {
                                permissionResult = methodResult;
                                // 7402 must match the request code checked in
                                // onRequestPermissionsResult.
                                h_2.v(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 7402);
                                return;
                            }
                        }
                    }
                    Context context6 = this.context;
                    if (context6 == null) {
                        gd.j_2.j("context");
                        throw null;
                    }
                    e0_2 notificationManager2 = new e0_2(context6);
                    methodResult.a(Boolean.valueOf(notificationManager2.b.areNotificationsEnabled()));
                    return;
            }
        }
        ((ec.i_2) result).b();
    }

    @Override // cc.a_2
    public final void onReattachedToActivityForConfigChanges(cc.b_2 binding) {
        gd.j_2.e(binding, "binding");
        onAttachedToActivity(binding);
    }

    @Override // fc.t_2
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        gd.j_2.e(permissions, "permissions");
        gd.j_2.e(grantResults, "grantResults");
        if (requestCode != 7402) {
            return false;
        }
        ec.i_2 pending = this.permissionResult;
        if (pending == null) {
            // The request code is still claimed when nothing is pending.
            return true;
        }
        this.permissionResult = null;
        // An empty grant array counts as denied. Granted means the first entry is 0,
        // PERMISSION_GRANTED.
        Integer first = grantResults.length == 0 ? null : grantResults[0];
        pending.a(Boolean.valueOf(first != null && first.intValue() == 0));
        return true;
    }

    @Override // fc.u_2
    public final boolean onNewIntent(Intent intent) {
        gd.j_2.e(intent, "intent");
        return handleIntent(intent);
    }

    static {
        LinkedHashSet linkedHashSet;
        notificationTypes = i_2.R(new String[]{"app_update", "broadcast"});
        linkedHashSet = new LinkedHashSet();
        engines = linkedHashSet;
    }
}
