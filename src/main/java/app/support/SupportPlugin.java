/*
 * Carries notification taps and notification permission between Android and the Dart side. Taps
 * arrive as intents: the activity's launch intent on each attach, and later ones through
 * onNewIntent. handleIntent stores each tap in a static field and also pushes it when the push
 * channel exists, so Dart can either listen or pull it later with a take call. Engine attach
 * creates both channels and registers the instance in engines, while activity attach wires the
 * permission and new-intent listeners. A permission request parks its result until the matching
 * callback or a detach answers it.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;

import app.audio2.HexByte;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;

import recorder.m_2;

import androidx.core.content.ContextCompat;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import t8.f_2;

import java.util.Map;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ActivityCompat;
import bridge.EventBridge;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

// Flutter plugin that reports opened push notifications over the push channel
// and answers the push-related method calls.
public final class SupportPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener, NewIntentListener {

    // Update push (app_update/broadcast) the user opened, held until
    // "takeOpenedUpdate" hands it over.
    public static volatile Map openedUpdate;
    // Thread id from an opened support push, held until "takeOpened" hands it over.
    public static volatile String openedThread;

    // Push types that are reported as opened updates.
    public static final Set notificationTypes;
    // Every instance currently attached to an engine.
    public static final LinkedHashSet engines;
    /**
     * Application context from the engine binding; methods that need it throw if the engine was
     * never attached.
     */
    public Context context;
    public MethodChannel pushChannel;
    public MethodChannel videoChannel;
    public ActivityPluginBinding binding;
    /**
     * Null while no activity is attached; requestPermission then answers false instead of asking.
     */
    public Activity activity;
    /**
     * Result of an in-flight requestPermission call; only one is held, and a second request made
     * while it is set is answered false.
     */
    public ec.i_2 permissionResult;
    // Notification tag last passed to "setShowing"; that notification is cancelled.
    public static volatile String showingId;

    /**
     * Returns true when the intent carried an update or support tap and was consumed, false
     * otherwise. The marker extra (type or kind) is removed so that the same intent, which
     * onAttachedToActivity reads again after every reattach, is not reported twice.
     */
    public final boolean handleIntent(Intent intent) {
        BaseBundle extras;
        if (intent != null && (extras = intent.getExtras()) != null) {
            String string = extras.getString("type");
            // A missing type gives null, which is not in the set, so the code moves on to the
            // support check.
            if (CollectionsKt.contains((Iterable) notificationTypes, string)) {
                intent.removeExtra("type");
                Map update = EventBridge.updatePayload(extras.getString("id"), extras.getString("app"), extras.getString("version"), string);
                // Stored before the channel call so a Dart side that is not listening yet can
                // still pull it with takeOpenedUpdate.
                openedUpdate = update;
                MethodChannel channel = this.pushChannel;
                // With no channel, for example after an engine detach, the tap is still consumed
                // and only the stored value carries it.
                if (channel == null) {
                    return true;
                }
                channel.invokeMethod("updateOpened", update, null);
                return true;
            }
            if (!Intrinsics.areEqual(extras.getString("kind"), "support")) {
                return false;
            }
            String string2 = extras.getString("thread");
            // A support push without a thread id is not consumed, and its kind extra is kept.
            if (string2 == null) {
                return false;
            }
            intent.removeExtra("kind");
            openedThread = string2;
            MethodChannel channel2 = this.pushChannel;
            if (channel2 == null) {
                return true;
            }
            channel2.invokeMethod("opened", string2, null);
            return true;
        }
        return false;
    }

    @Override // bc.b_2
    public final void onAttachedToEngine(FlutterPluginBinding flutter) {
        Intrinsics.checkNotNullParameter(flutter, "flutter");
        Context context = flutter.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        this.context = context;
        // The push channel is answered by this object's onMethodCall; the video channel gets a
        // separate handler.
        MethodChannel channel = new MethodChannel(flutter.getBinaryMessenger(), "com.obbelor.app_support/push");
        channel.setMethodCallHandler(this);
        this.pushChannel = channel;
        MethodChannel channel2 = new MethodChannel(flutter.getBinaryMessenger(), "com.obbelor.app_support/video");
        channel2.setMethodCallHandler(new b3.a_2(12, this));
        this.videoChannel = channel2;
        Context context2 = this.context;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // Notification channels are created again on every engine attach.
        util.Helpers.createNotificationChannels(context2);
        LinkedHashSet linkedHashSet = engines;
        // engines is a static set shared by all instances in the process, so additions and
        // removals lock on it.
        synchronized (linkedHashSet) {
            linkedHashSet.add(this);
        }
    }

    @Override // cc.a_2
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
        ActivityPluginBinding activityBinding = (ActivityPluginBinding) binding;
        Activity hostActivity = activityBinding.getActivity();
        this.activity = hostActivity;
        activityBinding.addRequestPermissionsResultListener(this);
        activityBinding.addOnNewIntentListener(this);
        // Covers an app launched from a tapped notification, where no onNewIntent call arrives.
        handleIntent(hostActivity.getIntent());
    }

    @Override // cc.a_2
    public final void onDetachedFromActivity() {
        ActivityPluginBinding currentBinding = this.binding;
        if (currentBinding != null) {
            currentBinding.removeRequestPermissionsResultListener(this);
        }
        ActivityPluginBinding currentBinding2 = this.binding;
        if (currentBinding2 != null) {
            currentBinding2.removeOnNewIntentListener(this);
        }
        this.binding = null;
        this.activity = null;
        // A request still waiting when the activity goes away is answered false so the Dart call
        // does not hang, and the slot is cleared for the next request.
        ec.i_2 pending = this.permissionResult;
        if (pending != null) {
            pending.a(false);
        }
        this.permissionResult = null;
    }

    @Override // cc.a_2
    public final void onDetachedFromActivityForConfigChanges() {
        // A configuration change is treated as a full detach, so a pending permission request is
        // answered false; onReattachedToActivityForConfigChanges wires the listeners again.
        onDetachedFromActivity();
    }

    @Override // bc.b_2
    public final void onDetachedFromEngine(FlutterPluginBinding flutter) {
        Intrinsics.checkNotNullParameter(flutter, "flutter");
        MethodChannel channel = this.pushChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        this.pushChannel = null;
        MethodChannel channel2 = this.videoChannel;
        if (channel2 != null) {
            channel2.setMethodCallHandler(null);
        }
        this.videoChannel = null;
        // Removes this instance under the same lock used on attach.
        LinkedHashSet linkedHashSet = engines;
        synchronized (linkedHashSet) {
            linkedHashSet.remove(this);
        }
    }

    @Override // fc.o_2
    public final void onMethodCall(MethodCall call, Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String str = call.method;
        if (str != null) {
            String str2 = null;
            ec.i_2 methodResult = (ec.i_2) result;
            switch (str) {
                // Each take call hands the stored value over once and then clears it, so a second
                // call returns null until another tap arrives.
                case "takeOpenedUpdate":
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
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // A null or empty android_id, or any exception while hashing, leaves str2
                        // null, and null is what the caller receives.
                        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        if (!(string == null || string.length() == 0)) {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                            Context context2 = this.context;
                            if (context2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            byte[] bytes = (context2.getPackageName() + ":" + string).getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            byte[] digest = messageDigest.digest(bytes);
                            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                            // SHA-256 gives 32 bytes; each byte is rendered through HexByte.HEX_B
                            // and take keeps the first 32 characters. The -1 limit means
                            // joinToString never adds the truncation marker.
                            str2 = StringsKt.take(ArraysKt.joinToString(digest, "", "", "", -1, "...", HexByte.HEX_B), 32);
                        }
                    } catch (Exception unused) {
                    }
                    methodResult.a(str2);
                    return;
                case "token": {
                    FirebaseMessaging firebaseMessaging;
                    try {
                        if (this.context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        ArrayList apps;
                        // The values of f_2.k are copied under the f_2.j lock. When there are
                        // none, f_2.e is called with the context before the messaging instance for
                        // f_2.b() is fetched.
                        synchronized (f_2.j) {
                            apps = new ArrayList(f_2.k.values());
                        }
                        if (apps.isEmpty()) {
                            Context context3 = this.context;
                            if (context3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            f_2.e(context3);
                        }
                        f9.i_2 store = FirebaseMessaging.k;
                        synchronized (FirebaseMessaging.class) {
                            firebaseMessaging = FirebaseMessaging.getInstance(f_2.b());
                        }
                    } catch (Exception unused2) {
                        methodResult.a(null);
                        return;
                    }
                    Intrinsics.checkNotNull(firebaseMessaging);
                    f8.i_2 completionSource = new f8.i_2();
                    // m_2 receives completionSource and runs on firebaseMessaging.f. The answer
                    // comes later from the mode-0 CallbackAdapter registered on
                    // completionSource.a, which sends EventBridge.tokenPayload of the task's
                    // string when task.k() is true and null otherwise.
                    firebaseMessaging.f.execute(new m_2(0, firebaseMessaging, completionSource));
                    CallbackAdapter callbackAdapter = new CallbackAdapter(methodResult, 0);
                    completionSource.a.a(callbackAdapter);
                    return;
                }
                case "setShowing":
                    Object obj = call.arguments;
                    // A non-string argument, including null, clears showingId and cancels nothing.
                    showingId = obj instanceof String ? (String) obj : null;
                    String str3 = showingId;
                    if (str3 != null) {
                        Context context4 = this.context;
                        if (context4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context4);
                        // Cancels the notification posted under this tag with id 0.
                        notificationManager.cancel(str3, 0);
                    }
                    methodResult.a(null);
                    return;
                case "requestPermission":
                    // From API 33 the notification permission must be requested at runtime. Below
                    // that, or when it is already granted (checkSelfPermission returns 0), the
                    // code falls through to reporting whether notifications are enabled.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Context context5 = this.context;
                        if (context5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        if (ContextCompat.checkSelfPermission(context5, "android.permission.POST_NOTIFICATIONS") != 0) {
                            Activity activity = this.activity;
                            // Without an activity, or with a request already pending, the call is
                            // answered false at once rather than queued.
                            if (activity == null || permissionResult != null) {
                                methodResult.a(false);
                                return;
                            } else {
                                permissionResult = methodResult;
                                // Request code 7402 ties the answer to onRequestPermissionsResult,
                                // which resolves the stored result.
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 7402);
                                return;
                            }
                        }
                    }
                    Context context6 = this.context;
                    if (context6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(context6);
                    // Reports the system notification setting for the app, which the user can
                    // switch off even after granting the permission.
                    methodResult.a(Boolean.valueOf(notificationManager2.areNotificationsEnabled()));
                    return;
            }
        }
        ((ec.i_2) result).b();
    }

    @Override // cc.a_2
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        onAttachedToActivity(binding);
    }

    @Override // fc.t_2
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Other request codes return false so that other listeners can handle them.
        if (requestCode != 7402) {
            return false;
        }
        ec.i_2 pending = this.permissionResult;
        // The code is still claimed when nothing is pending, for example after a detach has
        // already answered false.
        if (pending == null) {
            return true;
        }
        this.permissionResult = null;
        // An empty grant array, as when the request is interrupted, counts as denied. Otherwise
        // the first entry must be 0 (PERMISSION_GRANTED): [0] answers true and [-1] answers false.
        Integer first = grantResults.length == 0 ? null : grantResults[0];
        pending.a(Boolean.valueOf(first != null && first.intValue() == 0));
        return true;
    }

    @Override // fc.u_2
    public final boolean onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Returning true tells the embedding that the intent was consumed.
        return handleIntent(intent);
    }

    static {
        LinkedHashSet linkedHashSet;
        // Only these two type values count as update taps.
        notificationTypes = ArraysKt.toSet(new String[]{"app_update", "broadcast"});
        linkedHashSet = new LinkedHashSet();
        engines = linkedHashSet;
    }
}
