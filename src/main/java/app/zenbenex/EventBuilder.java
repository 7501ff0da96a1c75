/*
 * Gathers several unrelated jobs behind seven untyped fields whose meaning depends on the
 * constructor or direct assignment that filled them. These jobs are building an event record,
 * registering unique serial element names, choosing AppCompat tint lists, adding headers to and
 * sending a messaging request, counting host attempts, and matching or mapping media period
 * candidates. Each instance method casts the fields to the types its role expects, so it must only
 * be called on an instance prepared for that role. The static tint and candidate helpers read no
 * fields.
 */
package app.zenbenex;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.cloud.VerdictCache;
import app.cloud.CallbackHolder;
import app.cloud.DailyStore;
import app.cloud.MappingFunction;
import com.obbelor.masahiflibya.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class EventBuilder {
    public Object autoMetadata;
    public Object encodedPayload;
    public Object secondary;
    public Object timestamps;
    public Object transportName;
    public Object uptime;
    public Object metadata;

    /**
     * Registry role. The HashSet in encodedPayload records the names seen so far, and secondary,
     * timestamps, uptime and autoMetadata are parallel lists that addElement extends at the same
     * index.
     */
    public EventBuilder(String name) {
        this.transportName = name;
        this.secondary = new ArrayList();
        this.encodedPayload = new HashSet();
        this.timestamps = new ArrayList();
        this.uptime = new ArrayList();
        this.autoMetadata = new ArrayList();
    }

    /**
     * Stores the six strings in field order without checks.
     */
    public EventBuilder(String first, String second, String third, String fourth, String fifth, String sixth) {
        this.transportName = first;
        this.secondary = second;
        this.encodedPayload = third;
        this.timestamps = fourth;
        this.uptime = fifth;
        this.autoMetadata = sixth;
    }

    /**
     * A null set becomes the empty set. encodedPayload gets a live unmodifiable view, session goes
     * to transportName and key goes to secondary.
     */
    public EventBuilder(Set effective, String session, String key) {
        Set unmodifiableSet;
        Map unmodifiableMap;
        if (effective == null) {
            unmodifiableSet = Collections.EMPTY_SET;
        } else {
            unmodifiableSet = Collections.unmodifiableSet(effective);
        }
        this.encodedPayload = unmodifiableSet;
        unmodifiableMap = Collections.EMPTY_MAP;
        this.transportName = session;
        this.secondary = key;
        this.uptime = c8.a_2.s;
        // Copying here means later changes to the caller's set reach encodedPayload but not
        // timestamps.
        HashSet hashSet = new HashSet(unmodifiableSet);
        for (Object instrumentation : unmodifiableMap.values()) {
            instrumentation.getClass();
            throw new ClassCastException();
        }
        this.timestamps = Collections.unmodifiableSet(hashSet);
    }

    /**
     * Request role. This captures whatever CallbackHolder.CURRENT holds at construction. If bit 8
     * of flags is set, the body is dropped: flags 8 or 12 store a null body, and flags 4 keeps it.
     */
    public EventBuilder(String host, String url, Map map, byte[] body, File file, int flags) {
        CallbackHolder callbackHolder = (CallbackHolder) CallbackHolder.CURRENT.get();
        Intrinsics.checkNotNullParameter(url, "url");
        if ((flags & 8) != 0) {
            body = null;
        }
        this.transportName = host;
        this.secondary = url;
        this.encodedPayload = map;
        this.timestamps = body;
        this.uptime = file;
        this.autoMetadata = callbackHolder;
    }

    public EventBuilder() {
    }

    /**
     * Linear scan that returns false for an empty array.
     */
    public static boolean containsValue(int value, int[] values) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-entry list. The first state set gets the colorButtonNormal value, the next two
     * both get c0.a_2.a(highlight, color), and the last gets color itself. ColorStateList uses the
     * first state set that matches, so this order decides precedence.
     */
    public static ColorStateList createTintStates(Context context, int color) {
        int highlight = p.d0.b(context, R.attr.colorControlHighlight);
        int disabled = p.d0.a(context, R.attr.colorButtonNormal);
        return new ColorStateList(new int[][]{p.d0.b, p.d0.d, p.d0.c, p.d0.f}, new int[]{disabled, c0.a_2.a(highlight, color), c0.a_2.a(highlight, color), color});
    }

    /**
     * Reads the period uid at the player's current index, which stays null when the timeline is
     * empty. It returns the first candidate that matchesCandidate accepts, otherwise info under
     * the rule below, otherwise null.
     */
    public static o2.e0_2 selectBestCandidate(c3.e_2 source, ImmutableList<?> candidates, o2.e0_2 info, v1.m0_2 window) {
        c2.f0 player = (c2.f0) source;
        v1.o0_2 timeline = player.n();
        player.H();
        int windowIndex = player.a0.a.p() ? 0 : player.a0.a.b(player.a0.b.a);
        Object currentPeriodUid = null;
        if (!timeline.p()) {
            currentPeriodUid = timeline.l(windowIndex);
        }
        // This is -1 when player.t() is true or the timeline is empty. Otherwise it comes from the
        // period loaded into window, using y1.s.J(player.l()) minus window.e.
        int nextGroupIndex = (player.t() || timeline.p()) ? -1 : timeline.f(windowIndex, window, false).b(y1.s.J(player.l()) - window.e);
        for (int index = 0; index < candidates.size(); index++) {
            o2.e0_2 entry = (o2.e0_2) candidates.get(index);
            if (matchesCandidate(entry, currentPeriodUid, player.t(), player.i(), player.j(), nextGroupIndex)) {
                return entry;
            }
        }
        // info is tried only when candidates is empty. A non-empty list with no match returns null
        // even if info would match.
        if (candidates.isEmpty() && info != null && matchesCandidate(info, currentPeriodUid, player.t(), player.i(), player.j(), nextGroupIndex)) {
            return info;
        }
        return null;
    }

    /**
     * An entry must first have a uid equal to periodUid. With flag true, b must equal groupIndex
     * and c must equal itemIndex. With flag false, b must be -1 and e must equal nextGroupIndex.
     * For example, flag false, b = -1, e = 2 and nextGroupIndex = 2 gives a match.
     */
    public static boolean matchesCandidate(o2.e0_2 entry, Object periodUid, boolean flag, int groupIndex, int itemIndex, int nextGroupIndex) {
        Object entryUid = entry.a;
        int entryGroupIndex = entry.b;
        if (!entryUid.equals(periodUid)) {
            return false;
        }
        return flag && entryGroupIndex == groupIndex && entry.c == itemIndex || !flag && entryGroupIndex == -1 && entry.e == nextGroupIndex;
    }

    /**
     * Drawable.mutate gives the drawable its own state, so the color filter set below does not
     * spread to drawables that share it. A null mode falls back to p.c_2.b, and the filter lookup
     * runs under p.c_2's class lock.
     */
    public static void setTintFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (p.j_2.a(drawable)) {
            drawable = drawable.mutate();
        }
        if (mode == null) {
            mode = p.c_2.b;
        }
        PorterDuff.Mode defaultMode = p.c_2.b;
        PorterDuffColorFilter filter;
        synchronized (p.c_2.class) {
            filter = p.n_2.e(color, mode);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * autoMetadata must already hold a HashMap. Otherwise this throws IllegalStateException naming
     * the property.
     */
    public void putMetadata(String key, String value) {
        HashMap map = (HashMap) this.autoMetadata;
        if (map != null) {
            map.put(key, value);
            return;
        }
        throw new IllegalStateException("Property \"autoMetadata\" has not been set");
    }

    /**
     * Null entries are skipped. An entry whose uid the given timeline knows, meaning b returns
     * something other than -1, is mapped to that timeline.
     */
    public void addCandidate(ImmutableMap.Builder<Object, Object> sanitizer, o2.e0_2 entry, v1.o0_2 timeline) {
        if (entry != null) {
            if (timeline.b(entry.a) != -1) {
                sanitizer.put(entry, timeline);
                return;
            }
            // Otherwise the entry keeps the timeline it had in the previous map stored in
            // encodedPayload, and it is left out if it had none.
            v1.o0_2 timeline2 = (v1.o0_2) ((ImmutableMap<?, ?>) this.encodedPayload).get(entry);
            if (timeline2 != null) {
                sanitizer.put(entry, timeline2);
            }
        }
    }

    /**
     * Collects the name of every null required field so that one exception reports all of them,
     * and secondary may stay null. For example, if only transportName and encodedPayload are null,
     * the message is "Missing required properties: transportName encodedPayload".
     */
    public l6.h_2 build() {
        String missing = "";
        if (this.transportName == null) {
            missing = " transportName";
        }
        if (this.encodedPayload == null) {
            missing = missing.concat(" encodedPayload");
        }
        if (this.timestamps == null) {
            missing = unnamed.Helpers.concatPair(missing, " eventMillis");
        }
        if (this.uptime == null) {
            missing = unnamed.Helpers.concatPair(missing, " uptimeMillis");
        }
        if (this.autoMetadata == null) {
            missing = unnamed.Helpers.concatPair(missing, " autoMetadata");
        }
        if (missing.isEmpty()) {
            // The casts assume the fields were filled with a String, an Integer, an l6.m_2, two
            // Longs and a HashMap.
            return new l6.h_2((String) this.transportName, (Integer) this.secondary, (l6.m_2) this.encodedPayload, (Long) this.timestamps, (Long) this.uptime, (HashMap) this.autoMetadata);
        }
        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    /**
     * The set's add both checks and records the name. Only on success are the name, the
     * descriptor, an empty list and false appended, which keeps the four lists index-aligned. A
     * duplicate name throws IllegalArgumentException mentioning transportName and changes nothing.
     */
    public void addElement(String name, kotlinx.serialization.descriptors.SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        if (((HashSet) this.encodedPayload).add(name)) {
            ((ArrayList) this.secondary).add(name);
            ((ArrayList) this.timestamps).add(descriptor);
            ((ArrayList) this.uptime).add(EmptyList.INSTANCE);
            ((ArrayList) this.autoMetadata).add(Boolean.FALSE);
            return;
        }
        StringBuilder message = ec.m_2.h("Element with name '", name, "' is already registered in ");
        message.append((String) this.transportName);
        throw new IllegalArgumentException(message.toString().toString());
    }

    public f8.p_2 applyDefaults(f8.p_2 task) {
        return task.f(new h4.c_2(0), new o0.e_2(this));
    }

    /**
     * Maps AppCompat drawable ids to tint lists. Named ids get fixed color resources or lists
     * derived from the theme. Other ids are then checked against the int arrays in secondary,
     * uptime and autoMetadata, and the result is null if nothing matches.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            Object contextState = o.a_2.a;
            return context.getColorStateList(R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            Object contextState = o.a_2.a;
            return context.getColorStateList(R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = p.d0.c(context, R.attr.colorSwitchThumbNormal);
            // If the theme's thumb list is missing or not stateful, all three colors come from
            // theme attributes. Otherwise the first and last colors come from that list, and only
            // the activated color is read from colorControlActivated.
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = p.d0.b;
                colors[0] = p.d0.a(context, R.attr.colorSwitchThumbNormal);
                states[1] = p.d0.e;
                colors[1] = p.d0.b(context, R.attr.colorControlActivated);
                states[2] = p.d0.f;
                colors[2] = p.d0.b(context, R.attr.colorSwitchThumbNormal);
            } else {
                states[0] = p.d0.b;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = p.d0.e;
                colors[1] = p.d0.b(context, R.attr.colorControlActivated);
                states[2] = p.d0.f;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createTintStates(context, p.d0.b(context, R.attr.colorButtonNormal));
        } else {
            if (resId == R.drawable.abc_btn_borderless_material) {
                return createTintStates(context, 0);
            }
            if (resId == R.drawable.abc_btn_colored_material) {
                return createTintStates(context, p.d0.b(context, R.attr.colorAccent));
            }
            // Both spinner ids skip the array checks and fall through to abc_tint_spinner below.
            if (!(resId == R.drawable.abc_spinner_mtrl_am_alpha || resId == R.drawable.abc_spinner_textfield_background_material)) {
                // If an id appears in more than one array, secondary wins, then uptime, then
                // autoMetadata.
                if (containsValue(resId, (int[]) this.secondary)) {
                    return p.d0.c(context, R.attr.colorControlNormal);
                }
                if (containsValue(resId, (int[]) this.uptime)) {
                    Object contextState = o.a_2.a;
                    return context.getColorStateList(R.color.abc_tint_default);
                } else if (containsValue(resId, (int[]) this.autoMetadata)) {
                    Object contextState = o.a_2.a;
                    return context.getColorStateList(R.color.abc_tint_btn_checkable);
                } else if (resId != R.drawable.abc_seekbar_thumb_material) {
                    return null;
                } else {
                    Object contextState = o.a_2.a;
                    return context.getColorStateList(R.color.abc_tint_seek_thumb);
                }
            }
            Object contextState = o.a_2.a;
            return context.getColorStateList(R.color.abc_tint_spinner);
        }
    }

    /**
     * Fills the bundle with request parameters in the order below. Sender is stored both as sender
     * and as subtype. The gmp_app_id and the app name are read after app.a() is called.
     */
    public void addMessagingHeaders(String sender, String scope, Bundle bundle) throws InterruptedException, ExecutionException {
        bundle.putString("scope", scope);
        bundle.putString("sender", sender);
        bundle.putString("subtype", sender);
        t8.f_2 app = (t8.f_2) this.transportName;
        app.a();
        bundle.putString("gmp_app_id", app.c.b);
        o9.o_2 metadata = (o9.o_2) this.secondary;
        int gmsVersion;
        synchronized (metadata) {
            // The com.google.android.gms version code is cached in metadata.d, where 0 means not
            // yet known. A missing package leaves it at 0, so the lookup repeats on the next call.
            if (metadata.d == 0) {
                PackageInfo packageInfo = metadata.c("com.google.android.gms");
                if (packageInfo != null) {
                    metadata.d = packageInfo.versionCode;
                }
            }
            gmsVersion = metadata.d;
        }
        bundle.putString("gmsv", Integer.toString(gmsVersion));
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        bundle.putString("app_ver", ((o9.o_2) this.secondary).a());
        o9.o_2 metadata2 = (o9.o_2) this.secondary;
        String versionName;
        synchronized (metadata2) {
            // The version name is cached in metadata2.c and filled by e() on first use, under the
            // same lock.
            if (metadata2.c == null) {
                metadata2.e();
            }
            versionName = metadata2.c;
        }
        bundle.putString("app_ver_name", versionName);
        t8.f_2 app2 = (t8.f_2) this.transportName;
        app2.a();
        String appName = app2.b;
        // The digest falls back to the literal [HASH-ERROR] if SHA-1 is unavailable. Flag 11 is
        // URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1), so the result is one unpadded URL-safe
        // line.
        String nameHash = "[HASH-ERROR]";
        try {
            nameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), 11);
        } catch (NoSuchAlgorithmException ignored) {
        }
        bundle.putString("firebase-app-name-hash", nameHash);
        try {
            // If getting the token throws ExecutionException or InterruptedException, the error is
            // logged and the header is left out, so the request still proceeds. An empty token
            // only logs a warning.
            String token = ((i9.a_2) z4.a_2.b(((i9.d_2) (i9.e_2) this.autoMetadata).d())).a;
            if (!TextUtils.isEmpty(token)) {
                bundle.putString("Goog-Firebase-Installations-Auth", token);
            } else {
                Log.w("FirebaseMessaging", "FIS auth token is empty");
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
        }
        // This call has no catch here, so its failure leaves the method and sendMessage turns it
        // into a failed task.
        bundle.putString("appid", (String) z4.a_2.b(((i9.d_2) (i9.e_2) this.autoMetadata).c()));
        bundle.putString("cliv", "fcm-24.1.2");
        f9.h_2 clientInfo = (f9.h_2) ((h9.a_2) this.uptime).get();
        q9.b_2 clientPublisher = (q9.b_2) ((h9.a_2) this.timestamps).get();
        if (clientInfo != null && clientPublisher != null) {
            f9.e_2 controller = (f9.e_2) clientInfo;
            int logType;
            // When storage.g reports the current time as due, the date from storage.d is saved as
            // last-used-date with a synchronous commit and passed to f, and the log type becomes
            // 3. Otherwise the log type is 1.
            synchronized (controller) {
                long currentTimeMillis = System.currentTimeMillis();
                f9.i_2 storage = (f9.i_2) controller.a_3.get();
                boolean due;
                synchronized (storage) {
                    due = storage.g(currentTimeMillis);
                }
                if (due) {
                    synchronized (storage) {
                        String date = storage.d(System.currentTimeMillis());
                        storage.a.edit().putString("last-used-date", date).commit();
                        storage.f(date);
                    }
                    logType = 3;
                } else {
                    logType = 1;
                }
            }
            // Log type 1 adds no client headers, and they are also skipped when either provider
            // returns null.
            if (logType != 1) {
                bundle.putString("Firebase-Client-Log-Type", Integer.toString(e1.i_2.b(logType)));
                bundle.putString("Firebase-Client", clientPublisher.a());
            }
        }
    }

    /**
     * Adds the headers, then sends through rpc. If rpc.c.d() is below 12000000, it uses rpc.a when
     * rpc.c.e() is nonzero and otherwise fails with MISSING_INSTANCEID_SERVICE. At or above that
     * value, it sends through b7.q_2. Header failures come back as a failed task instead of being
     * thrown.
     */
    public f8.p_2 sendMessage(String sender, String scope, Bundle bundle) {
        try {
            addMessagingHeaders(sender, scope, bundle);
            b7.b_2 rpc = (b7.b_2) this.encodedPayload;
            b7.h_2 executor = b7.h_2.u;
            b7.r_2 rpcMetadata = rpc.c;
            if (rpcMetadata.d() < 12000000) {
                return rpcMetadata.e() != 0 ? rpc.a(bundle).g(executor, new a2.l_2(rpc, bundle)) : z4.a_2.t(new IOException("MISSING_INSTANCEID_SERVICE"));
            }
            b7.q_2 client = b7.q_2.c(rpc.b);
            int requestId;
            synchronized (client) {
                // Post-increment under the client lock gives each request a distinct id even when
                // callers run concurrently.
                requestId = client.a++;
            }
            return client.d(new b7.p_2(requestId, 1, bundle, 1)).f(executor, b7.d_2.t);
        } catch (InterruptedException | ExecutionException e) {
            return z4.a_2.t(e);
        }
    }

    /**
     * Records one more attempt for the host in transportName through the store in encodedPayload,
     * which must be a DailyStore. Does nothing when encodedPayload is null. Any exception,
     * including a failed cast, is caught so that the caller continues.
     */
    public void dispatchPending() {
        try {
            VerdictCache manager = (VerdictCache) this.encodedPayload;
            if (manager != null) {
                String host = (String) this.transportName;
                DailyStore dailyStore = (DailyStore) manager;
                Intrinsics.checkNotNullParameter(host, "host");
                dailyStore.update(host, true, MappingFunction.INCREMENT_ATTEMPTS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With no list, uptime, autoMetadata and timestamps are added in that order, each gated by
     * Objects.equals against the earlier ones. With a list, every entry is added, plus timestamps if it
     * is not listed.
     */
    public void computeCandidates(v1.o0_2 timeline) {
        ImmutableMap.Builder<Object, Object> sanitizer = ImmutableMap.builderWithExpectedSize(4);
        if (((ImmutableList<?>) this.secondary).isEmpty()) {
            addCandidate(sanitizer, (o2.e0_2) this.uptime, timeline);
            // The equality gates keep the same entry from being put twice, since
            // ImmutableMap.Builder.build throws on duplicate keys.
            if (!java.util.Objects.equals((o2.e0_2) this.autoMetadata, (o2.e0_2) this.uptime)) {
                addCandidate(sanitizer, (o2.e0_2) this.autoMetadata, timeline);
            }
            if (!java.util.Objects.equals((o2.e0_2) this.timestamps, (o2.e0_2) this.uptime) && !java.util.Objects.equals((o2.e0_2) this.timestamps, (o2.e0_2) this.autoMetadata)) {
                addCandidate(sanitizer, (o2.e0_2) this.timestamps, timeline);
            }
        } else {
            for (int index = 0; index < ((ImmutableList<?>) this.secondary).size(); index++) {
                // The list branch has no such gate, so a list holding the same entry twice with a
                // timeline for each makes build throw.
                addCandidate(sanitizer, (o2.e0_2) ((ImmutableList<?>) this.secondary).get(index), timeline);
            }
            if (!((ImmutableList<?>) this.secondary).contains((o2.e0_2) this.timestamps)) {
                addCandidate(sanitizer, (o2.e0_2) this.timestamps, timeline);
            }
        }
        // addCandidate reads the previous map from this same field during the run, so it is
        // replaced only after every entry has been added.
        this.encodedPayload = sanitizer.build();
    }
}
