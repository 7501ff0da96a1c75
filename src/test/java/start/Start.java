package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.platform.BaseWidgetProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.obbelor.app_support.SupportMessagingService;
import com.obbelor.app_support.SupportVideoActivity;
import com.obbelor.masahiflibya.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity under Robolectric, then plays the lines of the file named by -Dcalls=FILE.
 * A line is `KIND rest`; KINDS maps a kind to what it does, and any other first word is a channel:
 * `channel method {json args}` sends the call to the channel the app registered and prints the raw reply.
 * Every message the app sends to the Dart side is printed as `event channel json`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    interface Kind {
        void run(Start start, String rest) throws Exception;
    }

    static final Map<String, Kind> KINDS = new LinkedHashMap<>();

    static {
        java.security.Security.addProvider(new keystore.AndroidKeyStoreStandIn());
        KINDS.put("widget", Start::widget);
        KINDS.put("audio", Start::audio);
        KINDS.put("message", Start::message);
        KINDS.put("grant", (start, rest) -> shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rest.trim()));
        KINDS.put("secure", (start, rest) -> android.provider.Settings.Secure.putString(
                RuntimeEnvironment.getApplication().getContentResolver(), rest.split("\\s+")[0], rest.split("\\s+")[1]));
        KINDS.put("push", Start::push);
        KINDS.put("token", (start, rest) -> {
            Robolectric.buildService(SupportMessagingService.class).create().get().onNewToken(rest.trim());
            shadowOf(Looper.getMainLooper()).idle();
        });
        KINDS.put("opened", Start::opened);
        KINDS.put("video", Start::video);
        KINDS.put("service", (start, rest) -> Robolectric.buildService(
                Class.forName(rest.trim()).asSubclass(android.app.Service.class)).create());
        KINDS.put("share", Start::share);
        KINDS.put("signed", (start, rest) -> shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature(rest.trim())});
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;
    DartExecutor dart;
    int nextWidgetId = 1;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        DartExecutor.idler = () -> shadowOf(Looper.getMainLooper()).idle();
        dart.onReceive = line -> System.out.println("event " + line);
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("give the calls file: -Dcalls=FILE");
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            Kind kind = KINDS.get(parts[0]);
            try {
                if (kind != null) {
                    kind.run(this, parts.length > 1 ? parts[1] : "");
                } else {
                    call(parts[0], parts.length > 1 ? parts[1] : "");
                }
            } catch (Exception e) {
                System.out.println("failed " + e);
            }
        }
    }

    /** `channel method {json args}`: the reply as the Dart side gets it ([result], [code, message, details]). */
    void call(String channel, String rest) throws Exception {
        String[] parts = rest.split("\\s+", 2);
        Object args = parts.length > 1 ? new JSONTokener(parts[1]).nextValue() : null;
        String reply = dart.call(channel, parts[0], args, 30_000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(reply == null ? (dart.hasHandler(channel) ? "notImplemented" : "no handler") : reply);
    }

    /** `message channel json`: a basic message channel's message as its codec writes it; prints the raw reply. */
    static void message(Start start, String rest) {
        String[] parts = rest.split("\\s+", 2);
        String reply = start.dart.message(parts[0], parts.length > 1 ? parts[1] : null, 30_000);
        System.out.println(reply == null ? (start.dart.hasHandler(parts[0]) ? "null" : "no handler") : reply);
    }

    /**
     * `push {data} [{"title": .., "body": ..}]`: Firebase delivers a data push (with its notification payload if
     * given) to the app's messaging service; prints each tray notification posted for it.
     */
    static void push(Start start, String rest) throws Exception {
        JSONTokener tokens = new JSONTokener(rest);
        JSONObject data = (JSONObject) tokens.nextValue();
        JSONObject text = tokens.more() ? (JSONObject) tokens.nextValue() : null;
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : data.keySet()) {
            map.put(key, data.getString(key));
        }
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> before = new java.util.ArrayList<>(shadowOf(manager).getAllNotifications());
        Robolectric.buildService(SupportMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map,
                text == null ? null : new RemoteMessage.Notification(text.optString("title"), text.optString("body"))));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = new java.util.ArrayList<>(shadowOf(manager).getAllNotifications());
        posted.removeAll(before);
        for (Notification n : posted) {
            System.out.println("notification channel " + n.getChannelId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println(posted.size() + " notification(s) posted");
    }

    /** `opened {extras}`: the app is brought back by a tapped notification whose intent carries these extras. */
    static void opened(Start start, String rest) throws Exception {
        JSONObject extras = new JSONObject(rest);
        Intent intent = new Intent(start.activity, MainActivity.class);
        for (String key : extras.keySet()) {
            intent.putExtra(key, extras.getString(key));
        }
        start.controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * `video {args}`: "play" on com.obbelor.app_support/video; the activity it starts is run and closed (back) as
     * the user does, then the reply is printed.
     */
    static void video(Start start, String rest) throws Exception {
        String[] reply = new String[1];
        start.dart.callAsync("com.obbelor.app_support/video", "play", new JSONTokener(rest).nextValue(), r -> reply[0] = r);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started " + started.getComponent().getShortClassName() + " url " + started.getStringExtra("url"));
        ActivityController<SupportVideoActivity> video = Robolectric.buildActivity(SupportVideoActivity.class, started).setup();
        if (!video.get().isFinishing()) {
            video.get().finish();
        }
        video.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(reply[0]);
    }

    /**
     * `share {args}`: "share" on dev.fluttercommunity.plus/share; prints the chooser's send intent, then the user
     * picks `chosen` (package/class) in it, the chooser returns, and the reply is printed.
     */
    static void share(Start start, String rest) throws Exception {
        JSONObject args = new JSONObject(rest);
        String[] reply = new String[1];
        start.dart.callAsync("dev.fluttercommunity.plus/share", "share", args, r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is looked for among the activities started for a result (a permission request may be before it).
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser;
        do {
            chooser = shadowOf(start.activity).getNextStartedActivityForResult();
        } while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        if (chooser != null) {
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("chooser " + chooser.requestCode + ": " + send.getAction() + " " + send.getType() + " "
                    + new java.util.TreeSet<>(send.getExtras().keySet()) + " stream " + send.getExtras().get(Intent.EXTRA_STREAM)
                    + " text " + send.getStringExtra(Intent.EXTRA_TEXT));
            new dev.fluttercommunity.plus.share.SharePlusPendingIntent().onReceive(start.activity, new Intent().putExtra(
                    Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.unflattenFromString(args.optString("chosen"))));
            shadowOf(start.activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(reply[0]);
    }

    /**
     * `widget ProviderSimpleName [WxH] {json prefs}`: writes the values into HomeWidgetPreferences (a fractional number
     * as home_widget stores a double), binds a widget id to the provider, sends it APPWIDGET_UPDATE as the
     * launcher does and prints the views the widget shows (at a size WxH in dp if given, else the smallest).
     */
    static void widget(Start start, String rest) throws Exception {
        java.util.regex.Matcher line = java.util.regex.Pattern.compile("(\\S+)(?:\\s+(\\d+)x(\\d+))?\\s*(.*)").matcher(rest);
        line.matches();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject values = line.group(4).isEmpty() ? new JSONObject() : new JSONObject(line.group(4));
        SharedPreferences.Editor editor = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                editor.putLong(key, Double.doubleToRawLongBits(((Number) value).doubleValue()));
                editor.putBoolean("home_widget.double." + key, true);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.commit();
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> provider =
                (Class<? extends AppWidgetProvider>) Class.forName("com.obbelor.masahiflibya." + line.group(1));
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = start.nextWidgetId++;
        ComponentName component = new ComponentName(app, provider);
        shadowOf(manager).bindAppWidgetId(id, component);
        AppWidgetProvider receiver = provider.getDeclaredConstructor().newInstance();
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shadowOf(manager).getViewFor(id);
        if (line.group(2) != null) {
            shown = ((BaseWidgetProvider) receiver).createRemoteViews(app, id).apply(app, new FrameLayout(app), null,
                    new SizeF(Float.parseFloat(line.group(2)), Float.parseFloat(line.group(3))));
        }
        print(shown, "  ");
    }

    /**
     * `audio FILE.wav`: the samples of a 16-bit PCM WAV (first channel) as floats, sent in 100 ms pieces as
     * `push {"samples": [...]}` calls on com.obbelor.quran/tajweedformer; each reply is printed.
     */
    static void audio(Start start, String rest) throws Exception {
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(Files.readAllBytes(Paths.get(rest.trim())))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int channels = wav.getShort(22);
        int rate = wav.getInt(24);
        int pos = 12;
        while (wav.getInt(pos) != 0x61746164) { // "data"
            pos += 8 + wav.getInt(pos + 4);
        }
        int end = Math.min(wav.capacity(), pos + 8 + wav.getInt(pos + 4));
        int step = rate / 10;
        for (int at = pos + 8; at < end; ) {
            org.json.JSONArray samples = new org.json.JSONArray();
            for (int n = 0; n < step && at + 1 < end; n++, at += 2 * channels) {
                samples.put(wav.getShort(at) / 32768.0);
            }
            start.call("com.obbelor.quran/tajweedformer", "push " + new JSONObject().put("samples", samples));
        }
    }

    /** Each view with an id: texts with their colour, images with their size, and any that are hidden. */
    static void print(View view, String indent) {
        if (view == null) {
            System.out.println(indent + "(no view)");
            return;
        }
        String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        String hidden = view.getVisibility() == View.GONE ? " GONE" : view.getVisibility() == View.INVISIBLE
                ? " INVISIBLE" : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.printf("%s%s: \"%s\" colour #%08X size %.1fsp%s%n", indent, name, text.getText(),
                    text.getCurrentTextColor(), text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity,
                    hidden);
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            System.out.println(indent + name + ": image" + (image.getDrawable() == null ? " (none)"
                    : " " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight())
                    + hidden);
        } else if (name != null && !hidden.isEmpty()) {
            System.out.println(indent + name + hidden);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
