/*
 * Keeps a JSON object in one file that maps string keys to record maps, each holding at least
 * "state" and "why". Every mutating method and every query takes the instance lock, re-reads the
 * whole file, and for writes puts back the full map. readStates turns any read or parse failure
 * into an empty map, and writeStates swallows all errors, so no caller sees I/O failures. The
 * query methods compare stored fields with caller values to decide whether a key has passed,
 * failed or can be reused.
 */
package ai.quaroren.tajweedformer.core;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import util.Helpers;

public final class LeaseStore {
    public final File file;
    /**
     * Serialises read-modify-write cycles only among callers that share this instance. A second
     * LeaseStore on the same file is not covered.
     */
    public final Object lock = new Object();

    public LeaseStore(File file) {
        this.file = file;
    }

    // Mask bit 4 leaves "why" empty, bit 8 stores no extra fields.
    public static void putState(LeaseStore store, String key, String state, String why, Map extra, int mask) {
        if ((mask & 4) != 0) {
            why = null;
        }
        if ((mask & 8) != 0) {
            extra = kotlin.collections.MapsKt.emptyMap();
        }
        synchronized (store.lock) {
            // Reading fresh inside the lock keeps records for other keys that were written since
            // the last call.
            LinkedHashMap states = store.readStates();
            LinkedHashMap record = kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("state", state), new kotlin.Pair("why", why));
            // Extra entries go in after state and why, so an extra key named "state" or "why"
            // replaces them.
            record.putAll(extra);
            states.put(key, record);
            store.writeStates(states);
        }
    }

    public final LinkedHashMap readStates() {
        try {
            // A missing file, invalid JSON or a top level that is not a map all give an empty map,
            // so the next write starts from nothing.
            Serializable parsed = Helpers.parseJson(kotlin.io.FilesKt.readText(this.file, kotlin.text.Charsets.UTF_8));
            Map map = parsed instanceof Map ? (Map) parsed : null;
            if (map != null) {
                return (LinkedHashMap) kotlin.collections.MapsKt.toMutableMap(map);
            }
            return new LinkedHashMap();
        } catch (Exception unused) {
            return new LinkedHashMap();
        }
    }

    public final void writeStates(LinkedHashMap states) {
        File file = this.file;
        try {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // Writing to a sibling ".tmp" file first means the target is replaced only by a
            // finished file.
            File tmpFile = new File(file.getPath() + ".tmp");
            String jsonString = Helpers.toJson(states);
            kotlin.io.FilesKt.writeText(tmpFile, jsonString, kotlin.text.Charsets.UTF_8);
            // If the first rename fails, for example because the target already exists, the target
            // is deleted and the rename is tried once more. The result of the second try is not
            // checked.
            if (tmpFile.renameTo(file)) {
                return;
            }
            file.delete();
            tmpFile.renameTo(file);
        } catch (Exception unused) {
        }
    }

    public final boolean isFailed(String key) {
        String state;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.lock) {
            Object obj = readStates().get(key);
            Map map = obj instanceof Map ? (Map) obj : null;
            if (map != null) {
                Object value = map.get("state");
                state = value instanceof String ? (String) value : null;
            } else {
                state = null;
            }
        }
        // True only when the stored state is exactly the string "failed". A missing key, a record
        // that is not a map, or a state that is not a string all give false.
        return kotlin.jvm.internal.Intrinsics.areEqual(state, "failed");
    }

    public final boolean isReusable(String key, String sdk, String os, long now, String dispatch) {
        boolean reusable;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sdk, "sdk");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(os, "os");
        synchronized (this.lock) {
            Object obj = readStates().get(key);
            Map map = obj instanceof Map ? (Map) obj : null;
            reusable = false;
            if (map != null) {
                // A "firmware" record is judged only on the os match, whatever its sdk, time or
                // dispatch.
                if (kotlin.jvm.internal.Intrinsics.areEqual(map.get("state"), "firmware")) {
                    return kotlin.jvm.internal.Intrinsics.areEqual(map.get("os"), os);
                }
                if (kotlin.jvm.internal.Intrinsics.areEqual(map.get("state"), "slower") || kotlin.jvm.internal.Intrinsics.areEqual(map.get("state"), "unsupported")) {
                    Object value = map.get("at");
                    // "at" must come back from parsing as a Double. Any other type leaves the
                    // record not reusable.
                    Double at = value instanceof Double ? (Double) value : null;
                    if (at != null) {
                        long recordedAt = (long) at.doubleValue();
                        // A dispatch mismatch rules the record out only when both the caller and
                        // the record give a dispatch.
                        if (dispatch == null || map.get("dispatch") == null || kotlin.jvm.internal.Intrinsics.areEqual(map.get("dispatch"), dispatch)) {
                            // a record stays valid for 30 days after it was written
                            if (kotlin.jvm.internal.Intrinsics.areEqual(map.get("sdk"), sdk) && kotlin.jvm.internal.Intrinsics.areEqual(map.get("os"), os) && now < recordedAt + 2592000000L) {
                                reusable = true;
                            }
                        }
                    }
                }
            }
        }
        return reusable;
    }

    /**
     * "at" is stored as a Long but is read back after JSON parsing. A "dispatch" field, which
     * isReusable and isPassed check, is present only if it comes in through extra, and extra may
     * override the fixed fields.
     */
    public final void putRecord(String key, String state, String why, String sdk, String os, long at, Map extra) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(why, "why");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sdk, "sdk");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(os, "os");
        synchronized (this.lock) {
            LinkedHashMap states = readStates();
            LinkedHashMap record = kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("state", state), new kotlin.Pair("why", why), new kotlin.Pair("sdk", sdk), new kotlin.Pair("os", os), new kotlin.Pair("at", Long.valueOf(at)));
            record.putAll(extra);
            states.put(key, record);
            writeStates(states);
        }
    }

    public final boolean isPassed(String key, String dispatch) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dispatch, "dispatch");
        synchronized (this.lock) {
            Object obj = readStates().get(key);
            Map map = obj instanceof Map ? (Map) obj : null;
            if (map != null) {
                // A passed record with no dispatch matches any caller dispatch.
                return kotlin.jvm.internal.Intrinsics.areEqual(map.get("state"), "passed")
                        && (map.get("dispatch") == null || kotlin.jvm.internal.Intrinsics.areEqual(map.get("dispatch"), dispatch));
            }
        }
        return false;
    }

    public final void pruneWaiting() {
        synchronized (this.lock) {
            LinkedHashMap states = readStates();
            LinkedHashMap matching = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) states.entrySet()) {
                Object value = entry.getValue();
                Map map = value instanceof Map ? (Map) value : null;
                // Only "waiting" records whose "why" text contains "lease_no_accel"
                // (case-sensitive) are collected for removal.
                if (map != null && kotlin.jvm.internal.Intrinsics.areEqual(map.get("state"), "waiting")) {
                    Object obj = map.get("why");
                    String why = obj instanceof String ? (String) obj : null;
                    if (why != null && kotlin.text.StringsKt.contains(why, "lease_no_accel", false)) {
                        matching.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Keys are copied into a list first, so states is changed only after the loop over its
            // entries is done.
            List keys = kotlin.collections.CollectionsKt.toList((Iterable) matching.keySet());
            if (!keys.isEmpty()) {
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    states.remove((String) it.next());
                }
                // The file is rewritten only when at least one record was removed.
                writeStates(states);
                keys.size();
            }
        }
    }
}
