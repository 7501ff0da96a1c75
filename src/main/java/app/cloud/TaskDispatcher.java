/*
 * -bundles many unrelated callbacks in one class. Each callback casts the two captured objects,
 * primary and secondary, to the types it needs, and taskId picks a branch where one interface
 * method serves several uses. Among the callbacks: a batch loader reads events and their metadata
 * from SQLite, a fetch wrapper turns platform SecurityExceptions into I/O errors, a track-list
 * builder limits video tracks to the viewport, and a credential failure handler maps exceptions to
 * typed errors. Nothing is shared between calls except the three final fields set at construction.
 */
package app.cloud;

import com.google.common.collect.ImmutableList;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.CancellationSignal;
import android.os.Trace;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import app.zenbenex.EventBuilder;
import app.zenbenex.VerificationIOException;
import unnamed.Helpers;

import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * -each instance suits only the callback its arguments were built for; every method casts primary
 * and secondary unchecked, so a mismatch throws ClassCastException.
 */
public final class TaskDispatcher implements ConfigFetcher, f8.e_2, y1.g_2, y1.f_2, w.j_2, f8.d_2, f8.a_2, w8.c_2, r2.n_2, t6.b_2, s6.f_2 {
    /**
     * -read only by the switches in d, e, g and h; the other methods ignore it.
     */
    public final int taskId;
    public final Object primary;
    public final Object secondary;

    public TaskDispatcher(int i, Object primary, Object secondary) {
        this.taskId = i;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * -stores a pending entry on the listener only when the event has a period key. Kind 0 or 2
     * fills o, 1 fills p, 3 fills q, and any other kind stores nothing.
     */
    @Override
    public void a(Object newValue) {
        d2.a_2 eventInfo = (d2.a_2) this.primary;
        o2.b0_2 loadInfo = (o2.b0_2) this.secondary;
        d2.k listener = (d2.k) ((d2.b_2) newValue);
        // -getClass() here only forces a NullPointerException when the value is null.
        listener.getClass();
        o2.e0_2 periodKey = eventInfo.d;
        if (periodKey != null) {
            v1.o_2 item = loadInfo.c;
            item.getClass();
            b.f0 pending = new b.f0(item, loadInfo.d, listener.b.c(eventInfo.b, periodKey));
            int kind = loadInfo.b;
            if (kind == 0 || kind == 2) {
                listener.o = pending;
            } else if (kind == 1) {
                listener.p = pending;
            } else if (kind == 3) {
                listener.q = pending;
            }
        }
    }

    /**
     * -loads up to limits.b events for the scope's priority and then fills the rest from the other
     * priorities in values() order. It then attaches metadata with a single query. Example: limit
     * 10, the first priority returns 4, so the next is asked for 6; once the batch is full the
     * loop stops.
     */
    @Override
    public Object apply(Object rawDb) {
        s6.h_2 store = (s6.h_2) this.primary;
        l6.i_2 scope = (l6.i_2) this.secondary;
        SQLiteDatabase database = (SQLiteDatabase) rawDb;
        s6.a_2 limits = store.v;
        ArrayList uncachedEvents = store.k(database, scope, limits.b);
        // -tops the batch up with events of the other priorities.
        for (i6.d_2 priority : i6.d_2.values()) {
            if (priority != scope.c) {
                int remaining = limits.b - uncachedEvents.size();
                if (remaining <= 0)
                    break;
                android.support.v4.media.session.v_2 builder = l6.i_2.a();
                builder.O(scope.a);
                if (priority == null)
                    throw new NullPointerException("Null priority");
                builder.v = priority;
                builder.u = scope.b;
                uncachedEvents.addAll(store.k(database, builder.v(), remaining));
            }
        }
        Map hashMap = new HashMap();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("event_id IN (");
        // -joins the ids with commas, no trailing comma: ids 3, 7 give "event_id IN (3,7)".
        for (int i = 0; i < uncachedEvents.size(); i++) {
            stringBuilder.append(((s6.b_2) uncachedEvents.get(i)).a);
            if (i < uncachedEvents.size() - 1) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, stringBuilder.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long id = query.getLong(0);
                // -the long id is boxed to Long both here and in the lookup below, so the keys
                // compare equal.
                Set set = (Set) hashMap.get(id);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(id, set);
                }
                set.add(new s6.g_2(query.getString(1), query.getString(2)));
            }
        } finally {
            // -the cursor is closed even if reading a row throws.
            query.close();
        }
        // -set() replaces entries in place, so the batch order is kept; events with no metadata
        // rows stay unchanged.
        ListIterator listIterator = uncachedEvents.listIterator();
        while (listIterator.hasNext()) {
            s6.b_2 stored = (s6.b_2) listIterator.next();
            long id = stored.a;
            if (hashMap.containsKey(id)) {
                EventBuilder base = stored.c.c();
                for (s6.g_2 meta : (Set<s6.g_2>) hashMap.get(id)) {
                    base.putMetadata(meta.a, meta.b);
                }
                l6.i_2 uploadWrapper = stored.b;
                l6.h_2 event = base.build();
                listIterator.set(new s6.b_2(id, uploadWrapper, event));
            }
        }
        return uncachedEvents;
    }

    /**
     * -copies, for each key in modelClass.a, the matching entry from owner.w into a new
     * SparseArray presized to the key count. A key missing from owner.w makes getClass throw
     * before the listener is called.
     */
    @Override
    public void b(Object uptime, v1.m_2 modelClass) {
        d2.g_2 owner = (d2.g_2) this.primary;
        c3.e_2 session = (c3.e_2) this.secondary;
        d2.b_2 event = (d2.b_2) uptime;
        SparseArray sparseArray = owner.w;
        a2.l_2 events = new a2.l_2();
        events.s_2 = modelClass;
        SparseBooleanArray flags = modelClass.a;
        SparseArray sparseArray2 = new SparseArray(flags.size());
        for (int i = 0; i < flags.size(); i++) {
            int key = modelClass.a(i);
            d2.a_2 entry = (d2.a_2) sparseArray.get(key);
            entry.getClass();
            sparseArray2.append(key, entry);
        }
        events.t = sparseArray2;
        d2.k listener = (d2.k) event;
        listener.d(session, events);
    }

    @Override
    public Object c(w.i_2 itemClass) {
        Executor executor = (Executor) this.primary;
        kotlin.jvm.functions.Function0 task = (kotlin.jvm.functions.Function0) this.secondary;
        // -the same AtomicBoolean goes both to the cancel hook and to the queued task. The hook is
        // registered before execute, and only when itemClass.c exists.
        AtomicBoolean flag = new AtomicBoolean(false);
        k5.p_2 onCancel = new k5.p_2(flag, 1);
        w.h_2 hook = itemClass.c;
        if (hook != null) {
            hook.a(onCancel, k5.l_2.INSTANCE);
        }
        executor.execute(new k5.q_2(flag, itemClass, task, 1));
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object d() {
        switch (taskId) {
            case 9: {
                r6.i_2 scheduler = (r6.i_2) this.primary;
                Iterable iterable = (Iterable) this.secondary;
                s6.h_2 store = (s6.h_2) scheduler.c;
                store.getClass();
                // -an empty id set skips the DELETE entirely, so no statement is built from an
                // empty list.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + s6.h_2.w(iterable);
                    store.a().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                r6.i_2 scheduler = (r6.i_2) this.primary;
                // -one call per name-to-count entry, each passing the count and the name with the
                // INVALID_PAYLOD reason.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.secondary).entrySet()) {
                    s6.c_2 eventStore = scheduler.i;
                    long count = (long) ((Integer) entry.getValue()).intValue();
                    String name = (String) entry.getKey();
                    ((s6.h_2) eventStore).s(count, o6.c_2.INVALID_PAYLOD, name);
                }
                return null;
            }
        }
    }

    @Override
    public Object e(w8.b_2 container) {
        switch (taskId) {
            case 6: {
                String name = (String) primary;
                o0.e_2 source = (o0.e_2) secondary;
                Context context = (Context) container.a(Context.class);
                String value = "";
                // -value stays "" when the info is unavailable: no ApplicationInfo, no matching
                // device feature, or no installer package.
                switch (source.s) {
                    case 23:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    case 24:
                        ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                        if (applicationInfo2 != null) {
                            value = String.valueOf(applicationInfo2.minSdkVersion);
                            break;
                        }
                        break;
                    case 25:
                        // -the features are checked in this order, and the first match wins.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        }
                        break;
                    default:
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                }
                return new q9.a_2(name, value);
            }
            default: {
                String section = (String) primary;
                w8.a_2 component = (w8.a_2) secondary;
                try {
                    // -endSection sits in finally so the trace section is closed even when the
                    // component factory throws.
                    Trace.beginSection(section);
                    return component.f.e(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public HttpResponse fetch(EventBuilder event) {
        try {
            // -the transport's own SecurityException becomes a VerificationIOException with a
            // readable message; other failures pass through unchanged.
            ConfigFetcher transport = (ConfigFetcher) this.primary;
            MediaShareApiHandler originHandler = (MediaShareApiHandler) this.secondary;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transport, "$transport");
            HttpResponse response;
            try {
                response = transport.fetch(event);
            } catch (SecurityException e) {
                throw new VerificationIOException(Helpers.concat("the system does not let this app use the network: ", e.getMessage()), e);
            }
            // -the response is handed to the origin handler's cache callback; a failure there is
            // swallowed, so the response is still returned.
            try {
                ((ResultHandler) originHandler.cache).invoke(response);
            } catch (Exception ignored) {
            }
            return response;
        } catch (Throwable thrown) {
            // -passes checked exceptions through an interface method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public ImmutableList<Object> g(int rendererTypeHint, v1.p0_2 index, int[] trackGroup) {
        switch (this.taskId) {
            case 7: {
                r2.j_2 options = (r2.j_2) this.primary;
                // -the support value is picked by rendererTypeHint from the int array held in
                // secondary.
                int support = ((int[]) this.secondary)[rendererTypeHint];
                int viewWidth = options.e;
                int viewHeight = options.f;
                boolean rotatable = options.g;
                int min;
                // -when the view is unbounded in either direction, min stays MAX_VALUE and every
                // track counts as within the limit.
                if (viewWidth != Integer.MAX_VALUE && viewHeight != Integer.MAX_VALUE) {
                    min = Integer.MAX_VALUE;
                    for (int i4 = 0; i4 < index.a; i4++) {
                        v1.o_2 item = index.d[i4];
                        int width = item.s_2;
                        int height = item.t;
                        if (width > 0 && height > 0) {
                            int boundHeight;
                            int boundWidth;
                            // -when rotation is allowed and the item's orientation differs from
                            // the view's, the bounds are swapped: a 1080x1920 view checks a
                            // landscape item against 1920x1080.
                            if (rotatable && (width > height) != (viewWidth > viewHeight)) {
                                boundHeight = viewWidth;
                                boundWidth = viewHeight;
                            } else {
                                boundWidth = viewWidth;
                                boundHeight = viewHeight;
                            }
                            // -compares aspect ratios by cross-multiplying, without division:
                            // width*boundHeight >= height*boundWidth means the item is at least as
                            // wide as the bounds, so its width is the limiting side.
                            int scaledWidth = width * boundHeight;
                            int scaledHeight = height * boundWidth;
                            Point point;
                            if (scaledWidth >= scaledHeight) {
                                point = new Point(boundWidth, y1.s.g(scaledHeight, width));
                            } else {
                                point = new Point(y1.s.g(scaledWidth, height), boundHeight);
                            }
                            int pixels = width * height;
                            // -an item counts only if both sides reach 98% of the fitted size.
                            // Example: view 1920x1080, item 1280x720: point.x is 1920 and
                            // (int)(1920*0.98) = 1881 > 1280, so it is skipped. min becomes the
                            // fewest pixels among the items that pass.
                            if (width >= (int) (point.x * 0.98F) && height >= (int) (point.y * 0.98F) && pixels < min) {
                                min = pixels;
                            }
                        }
                    }
                } else {
                    min = Integer.MAX_VALUE;
                }
                ImmutableList.Builder<Object> builder = ImmutableList.builder();
                for (int i4 = 0; i4 < index.a; i4++) {
                    v1.o_2 item = index.d[i4];
                    int width = item.s_2;
                    int height;
                    int pixels;
                    // -an unknown side (-1) gives pixels -1, so that track is within the limit
                    // only when no limit was found.
                    if (width != -1 && (height = item.t) != -1) {
                        pixels = width * height;
                    } else {
                        pixels = -1;
                    }
                    // -min stays MAX_VALUE also when no item reached the 98% bound, and then every
                    // track is allowed.
                    boolean withinLimit = min == Integer.MAX_VALUE || pixels != -1 && pixels <= min;
                    builder.add(new r2.p_2(rendererTypeHint, index, i4, options, trackGroup[i4], support, withinLimit));
                }
                return builder.build();
            }
            default: {
                r2.j_2 options = (r2.j_2) this.primary;
                String label = (String) this.secondary;
                // -builds one r2.m_2 per item, each tagged with the label from secondary.
                ImmutableList.Builder<Object> builder = ImmutableList.builder();
                for (int i = 0; i < index.a; i++) {
                    builder.add(new r2.m_2(rendererTypeHint, index, i, options, trackGroup[i], label));
                }
                return builder.build();
            }
        }
    }

    @Override
    public void h(Exception exception) {
        p0.e_2 error;
        switch (this.taskId) {
            case 13: {
                v0.b_2 controller = (v0.b_2) primary;
                CancellationSignal cancellationSignal = (CancellationSignal) secondary;
                // -GET_INTERRUPTED applies only when the exception is a d7.e_2 whose status code
                // is listed in u0.b_2.a; every other failure reports no credentials.
                String code = (exception instanceof d7.e_2) && u0.b_2.a.contains(((d7.e_2) exception).s.s) ? "GET_INTERRUPTED" : "GET_NO_CREDENTIALS";
                String message = "During begin sign in, failure response from one tap: " + exception.getMessage();
                // -the hash only narrows the case, and equals confirms it; a hash match with
                // different text falls back to p0.d_2.
                switch (code.hashCode()) {
                    case -1567968963:
                        if (code.equals("GET_CANCELED_TAG")) {
                            error = new p0.c_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    case -154594663:
                        if (code.equals("GET_INTERRUPTED")) {
                            error = new p0.f_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    case 1996705159:
                        if (code.equals("GET_NO_CREDENTIALS")) {
                            error = new p0.i_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    default:
                        error = new p0.d_2(message);
                        break;
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                // -the error is posted on the controller's executor only when t0.f_2.a returns
                // false for the signal; otherwise nothing is delivered.
                if (!t0.f_2.a(cancellationSignal)) {
                    controller.d().execute(new v0.a_2(controller, error, 0));
                    return;
                }
                return;
            }
            default: {
                x0.b_2 controller = (x0.b_2) primary;
                CancellationSignal cancellationSignal = (CancellationSignal) secondary;
                // -same mapping as case 13, but for the sign-in intent path. It posts through
                // controller.e() and builds x0.a_2 with tag 1.
                String code = (exception instanceof d7.e_2) && u0.b_2.a.contains(((d7.e_2) exception).s.s) ? "GET_INTERRUPTED" : "GET_NO_CREDENTIALS";
                String message = "During get sign-in intent, failure response from one tap: " + exception.getMessage();
                switch (code.hashCode()) {
                    case -1567968963:
                        if (code.equals("GET_CANCELED_TAG")) {
                            error = new p0.c_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    case -154594663:
                        if (code.equals("GET_INTERRUPTED")) {
                            error = new p0.f_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    case 1996705159:
                        if (code.equals("GET_NO_CREDENTIALS")) {
                            error = new p0.i_2(message);
                            break;
                        }
                        error = new p0.d_2(message);
                        break;
                    default:
                        error = new p0.d_2(message);
                        break;
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                if (!t0.f_2.a(cancellationSignal)) {
                    controller.e().execute(new x0.a_2(controller, error, 1));
                    return;
                }
                return;
            }
        }
    }

    @Override
    public Object j(f8.p_2 task) {
        // -removes the key held in secondary from registry.b under the registry's lock and returns
        // the task unchanged.
        o9.h_2 registry = (o9.h_2) this.primary;
        synchronized (registry) {
            ((t.e_2) registry.b).remove((String) this.secondary);
        }
        return task;
    }

    @Override
    public void w(f8.p_2 task) {
        ((o9.g_2) this.primary).a((Intent) this.secondary);
    }

    /**
     * -the cast to T is erased at run time, so the original throwable is rethrown unwrapped. The
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
