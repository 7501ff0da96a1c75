/*
 * A collection of static helpers that share no state. It covers JSON text building (appendJson,
 * appendJsonString and formatDouble, reached through toJson) and JSON parsing through JsonParser.
 * It writes Parcel fields as length-prefixed blocks: beginHeader writes a placeholder length and
 * endHeader back-patches it. It also has index and range checks whose messages come from
 * formatLenient, content-based deepEquals and deepHashCode that treat 0.0 and -0.0 alike,
 * bit-stream skipping helpers, and assorted Android, coroutine, file and task utilities. Instances
 * carry only typeId, which only hashCode and toString consult.
 */
package util;

import ai.quaroren.tajweedformer.core.LeaseRecord;
import ai.quaroren.tajweedformer.core.CoreSession;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import app.zenbenex.Backend;
import app.zenbenex.ComputeBackend;
import app.zenbenex.JsonParser;
import app.zenbenex.PipelineStage;
import app.zenbenex.ZenbenexBackend;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class Helpers {
    /**
     * Selects behavior in hashCode and toString: only 13 changes them; every other value falls
     * back to the Object versions.
     */
    public final int typeId;

    public Helpers(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Fixes typeId at 21 whatever the owner; the owner is not stored and the Rect is created and
     * dropped.
     */
    public Helpers(androidx.recyclerview.widget.RecyclerView.LayoutManager owner) {
        typeId = 21;
        new Rect();
    }

    /**
     * Only Backend.NPU gets a dedicated entry, named by prefixing "npu:" to the given name, so "x"
     * gives "npu:x" and null gives "npu:unknown"; every other backend shares ZenbenexBackend.CPU.
     */
    public static ZenbenexBackend acceleratorFor(Backend backend, String name) {
        return backend == Backend.NPU ? new ZenbenexBackend(ComputeBackend.ACCELERATOR, "npu:".concat(name != null ? name : "unknown"), PipelineStage.PROMOTED, null) : ZenbenexBackend.CPU;
    }

    /**
     * Writes value recursively as JSON text. Boolean is tested before Number because Boolean is
     * not a Number, but the order keeps the cases apart. Double and Float go through formatDouble.
     * Every other Number is written through longValue, so a BigDecimal 1.5 is written as 1. Maps
     * become objects and Iterables arrays. Anything else is written as its quoted toString text.
     */
    public static void appendJson(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append("null");
        } else {
            // Shared by the map and iterable branches so that a comma goes before every element
            // except the first; an empty map or list gives {} or [].
            boolean first = true;
            if (value instanceof Boolean) {
                builder.append(((Boolean) value).booleanValue());
            } else if (value instanceof Double) {
                builder.append(formatDouble(((Number) value).doubleValue()));
            } else if (value instanceof Float) {
                // The float is widened to double before formatting, so 0.1f is written as
                // 0.10000000149011612 rather than 0.1.
                builder.append(formatDouble(((Number) value).floatValue()));
            } else if (value instanceof Number) {
                builder.append(((Number) value).longValue());
            } else {
                boolean isString = value instanceof String;
                if (isString) {
                    String text = (String) value;
                    appendJsonString(builder, text);
                } else if (value instanceof Map) {
                    builder.append('{');
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                        Object key = entry.getKey();
                        Object entryValue = entry.getValue();
                        if (!first) {
                            builder.append(',');
                        }
                        // Keys are always stringified, so an Integer key 5 becomes "5" and a null
                        // key becomes "null".
                        appendJsonString(builder, String.valueOf(key));
                        builder.append(':');
                        appendJson(builder, entryValue);
                        first = false;
                    }
                    builder.append('}');
                } else if (value instanceof Iterable) {
                    builder.append('[');
                    for (Object item : (Iterable) value) {
                        if (!first) {
                            builder.append(',');
                        }
                        appendJson(builder, item);
                        first = false;
                    }
                    builder.append(']');
                } else {
                    String text = value.toString();
                    appendJsonString(builder, text);
                }
            }
        }

    }

    public static void appendJsonString(StringBuilder builder, String text) {
        builder.append('\"');
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char charAt = text.charAt(i);
            if (charAt == '\"') {
                builder.append("\\\"");
            } else if (charAt == '\\') {
                builder.append("\\\\");
            } else if (charAt == '\n') {
                builder.append("\\n");
            } else if (charAt == '\r') {
                builder.append("\\r");
            } else if (charAt == '\t') {
                builder.append("\\t");
            } else if (charAt == '\b') {
                builder.append("\\b");
            } else if (charAt == '\f') {
                builder.append("\\f");
            } else if (charAt < ' ') {
                String format = String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(charAt)}, 1));
                builder.append(format);
            } else {
                builder.append(charAt);
            }
        }
        builder.append('\"');
    }

    /**
     * Writes a field header with a placeholder length and returns the position
     * right after it, to be passed to {@link #endHeader}.
     */
    public static int beginHeader(Parcel parcel, int id) {
        // ORing with -65536 sets the upper 16 bits, so id 3 is written as 0xFFFF0003 and only the
        // low 16 bits of id keep their given value.
        parcel.writeInt(id | -65536);
        // Placeholder length; endHeader seeks back 4 bytes from the returned position to overwrite
        // it, so that position must be passed through unchanged.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Accepts 0 <= index < size. A negative size with a non-negative index is an argument error
     * rather than a bounds error. For index 5 and size 3 the message is "index (5) must be less
     * than size (3)".
     */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            if (index >= 0 && size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            throw new IndexOutOfBoundsException(index < 0 ? formatLenient("%s (%s) must not be negative", "index", index) : formatLenient("%s (%s) must be less than size (%s)", "index", index, size));
        }
    }

    /**
     * Accepts 0 <= start <= end <= size. A bad start is reported first, then an end outside
     * 0..size, and only then end < start. For start 2, end 1 and size 5 the message is "end index
     * (1) must not be less than start index (2)".
     */
    public static void checkRange(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            if (start >= 0 && start <= size) {
                if (end >= 0 && end <= size) {
                    throw new IndexOutOfBoundsException(formatLenient("end index (%s) must not be less than start index (%s)", end, start));
                }
                throw new IndexOutOfBoundsException(describeBadIndex("end index", end, size));
            }
            throw new IndexOutOfBoundsException(describeBadIndex("start index", start, size));
        }
    }

    /**
     * Counterpart of failedTask: the same task type, handed the result through m instead of an
     * exception through n.
     */
    public static f8.p_2 completedTask(Object result) {
        f8.p_2 task = new f8.p_2();
        task.m(result);

        return task;
    }

    /**
     * Copies exactly count bytes in chunks of at most 8192, so 10000 bytes take reads of 8192 and
     * then 1808. Any read returning fewer bytes than requested throws IOException, even if more
     * data would follow. A count of zero or below copies nothing.
     */
    public static void copyBytes(h1.b_2 input, h1.c_2 output, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int min = Math.min(count, 8192);
            int read = input.read(buffer, 0, min);
            if (read == min) {
                count -= read;
                output.write(buffer, 0, read);
            } else {
                throw new IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.");
            }
        }

    }

    /**
     * Copies until read returns -1. Neither stream is closed or flushed here; that stays with the
     * caller.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }

    }

    /**
     * Compares by content. Arrays of the same primitive type, Object arrays, Lists and Maps are
     * walked element by element, nested values recurse, and a Double or Float pair goes through
     * doubleEquals or floatEquals. Mixed kinds, such as int[] against long[], fall to equals and
     * are unequal.
     */
    public static boolean deepEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if ((first instanceof byte[]) && (second instanceof byte[])) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        if ((first instanceof int[]) && (second instanceof int[])) {
            return Arrays.equals((int[]) first, (int[]) second);
        }
        if ((first instanceof long[]) && (second instanceof long[])) {
            return Arrays.equals((long[]) first, (long[]) second);
        }
        // Elements go through doubleEquals rather than Arrays.equals because Arrays.equals
        // compares bit patterns, which would make 0.0 and -0.0 unequal.
        if ((first instanceof double[]) && (second instanceof double[])) {
            double[] firstArray = (double[]) first;
            double[] secondArray = (double[]) second;
            if (firstArray.length == secondArray.length) {
                for (int i = 0; i < firstArray.length; i++) {
                    if (!doubleEquals(firstArray[i], secondArray[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((first instanceof float[]) && (second instanceof float[])) {
            float[] firstArray = (float[]) first;
            float[] secondArray = (float[]) second;
            if (firstArray.length == secondArray.length) {
                for (int i = 0; i < firstArray.length; i++) {
                    if (!floatEquals(firstArray[i], secondArray[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((first instanceof Object[]) && (second instanceof Object[])) {
            Object[] firstArray = (Object[]) first;
            Object[] secondArray = (Object[]) second;
            if (firstArray.length == secondArray.length) {
                for (int i = 0; i < firstArray.length; i++) {
                    if (!deepEquals(firstArray[i], secondArray[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((first instanceof List) && (second instanceof List)) {
            List firstList = (List) first;
            List secondList = (List) second;
            // Sizes are checked first, so both iterators run out together and the loop compares
            // every pair.
            if (firstList.size() == secondList.size()) {
                Iterator firstIterator = firstList.iterator();
                Iterator secondIterator = secondList.iterator();
                while (firstIterator.hasNext() && secondIterator.hasNext()) {
                    if (!deepEquals(firstIterator.next(), secondIterator.next())) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((first instanceof Map) && (second instanceof Map)) {
            Map firstMap = (Map) first;
            Map secondMap = (Map) second;
            if (firstMap.size() == secondMap.size()) {
                for (Map.Entry entry : (Set<Map.Entry>) firstMap.entrySet()) {
                    Object key = entry.getKey();
                    // A linear scan instead of secondMap.get, so that keys match by deepEquals: a
                    // byte[] key finds an equal-content byte[] key, which hash lookup would miss.
                    // Cost is quadratic in map size.
                    Iterator candidates = secondMap.entrySet().iterator();
                    Map.Entry match = null;
                    while (candidates.hasNext()) {
                        Map.Entry candidate = (Map.Entry) candidates.next();
                        if (deepEquals(key, candidate.getKey())) {
                            match = candidate;
                            break;
                        }
                    }
                    if (match == null) {
                        return false;
                    }
                    if (!deepEquals(entry.getValue(), match.getValue())) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((first instanceof Double) && (second instanceof Double)) {
            return doubleEquals(((Number) first).doubleValue(), ((Number) second).doubleValue());
        } else {
            if ((first instanceof Float) && (second instanceof Float)) {
                return floatEquals(((Number) first).floatValue(), ((Number) second).floatValue());
            }
            // Boxed types are not unified, so Integer 1 against Long 1 is false.
            return first.equals(second);
        }

        // Reached only when two arrays, lists or maps differ in size.
        return false;
    }

    /**
     * Hashes consistently with deepEquals: zeros are normalized and maps are summed. Arrays and
     * lists start at 1 and fold each element as 31*hash + elementHash, so Object[]{1, 2} gives
     * (31*1 + 1)*31 + 2 = 994. Null gives 0.
     */
    public static int deepHashCode(Object value) {
        if (value == null) {
            return 0;
        }
        int hash = 1;
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            double[] array = (double[]) value;
            int length = array.length;
            int i = 0;
            while (i < length) {
                double element = array[i];
                // Treat -0.0 and 0.0 alike.
                if (element == 0.0d) {
                    element = 0.0d;
                }
                long doubleToLongBits = Double.doubleToLongBits(element);
                hash = (hash * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)));
                i++;
            }
            return hash;
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            int length = array.length;
            int i = 0;
            while (i < length) {
                float element = array[i];
                // Same zero normalization as the double branch, so float arrays equal under
                // floatEquals hash alike.
                if (element == 0.0f) {
                    element = 0.0f;
                }
                hash = (hash * 31) + Float.floatToIntBits(element);
                i++;
            }
            return hash;
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            int length = array.length;
            int i = 0;
            while (i < length) {
                hash = (hash * 31) + deepHashCode(array[i]);
                i++;
            }
            return hash;
        } else if (value instanceof List) {
            for (Object item : (List) value) {
                hash = (hash * 31) + deepHashCode(item);
            }
            return hash;
        } else if (value instanceof Map) {
            // Starts at 0 and adds each entry's hash, so iteration order does not matter, matching
            // deepEquals, which ignores map order.
            int mapHash = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                mapHash += deepHashCode(entry.getValue()) ^ (deepHashCode(entry.getKey()) * 31);
            }
            return mapHash;
        } else if (value instanceof Double) {
            double doubleValue = ((Number) value).doubleValue();
            if (doubleValue == 0.0d) {
                doubleValue = 0.0d;
            }
            long doubleToLongBits = Double.doubleToLongBits(doubleValue);
            return (int) (doubleToLongBits ^ (doubleToLongBits >>> 32));
        } else {
            if (value instanceof Float) {
                float floatValue = ((Number) value).floatValue();
                if (floatValue == 0.0f) {
                    floatValue = 0.0f;
                }
                return Float.floatToIntBits(floatValue);
            }
            return value.hashCode();
        }
    }

    /**
     * Every delete result is ignored, so missing files are not an error. The ".tmp" name is
     * derived from file3 and the ".new" name from file.
     */
    public static void deleteStaleFiles(File file, File file2, File file3) {
        file2.delete();
        file.delete();
        file3.delete();
        new File(file3.getPath() + ".tmp").delete();
        new File(file.getPath() + ".new").delete();
    }

    /**
     * Zeros compare equal whatever their sign, because == treats 0.0 and -0.0 as equal. Because
     * NaN is never == NaN, the fallback reports two NaNs as equal, so doubleEquals(NaN, NaN) is
     * true.
     */
    public static boolean doubleEquals(double first, double second) {
        if (first == 0.0d) {
            first = 0.0d;
        }
        if (first != (second != 0.0d ? second : 0.0d)) {
            return Double.isNaN(first) && Double.isNaN(second);
        }
        return true;
    }

    /**
     * Back-patches the length written by beginHeader with the byte count since start, then
     * restores the write position so later fields follow the payload. For start 108 and a position
     * of 124, it writes 16 at 104.
     */
    public static void endHeader(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        parcel.setDataPosition(dataPosition);
    }

    public static boolean floatEquals(float first, float second) {
        if (first == 0.0f) {
            first = 0.0f;
        }
        if (first != (second != 0.0f ? second : 0.0f)) {
            return Float.isNaN(first) && Float.isNaN(second);
        }
        return true;
    }

    /**
     * Returns null for a null map or when "build" is missing or not a String. Each numeric field
     * is used only when stored as a Double; an Integer or Long there counts as absent and becomes
     * 0. Doubles are truncated toward zero, so a "failures" of 2.9 gives 2. "base" may end up
     * null.
     */
    public static LeaseRecord fromMap(Map<String, ?> map) {
        if (map == null) {
            return null;
        }
        Object buildValue = map.get("build");
        if (!(buildValue instanceof String)) {
            buildValue = null;
        }
        String build = (String) buildValue;
        if (build == null) {
            return null;
        }
        Object baseValue = map.get("base");
        if (!(baseValue instanceof String)) {
            baseValue = null;
        }
        String base = (String) baseValue;
        Object expValue = map.get("exp");
        if (!(expValue instanceof Double)) {
            expValue = null;
        }
        Double exp = (Double) expValue;
        long expiresAt = exp != null ? (long) exp.doubleValue() : 0L;
        Object refreshValue = map.get("refresh_after");
        if (!(refreshValue instanceof Double)) {
            refreshValue = null;
        }
        Double refresh = (Double) refreshValue;
        long refreshAfter = refresh != null ? (long) refresh.doubleValue() : 0L;
        Object failuresValue = map.get("failures");
        if (!(failuresValue instanceof Double)) {
            failuresValue = null;
        }
        Double failuresNumber = (Double) failuresValue;
        int failures = failuresNumber != null ? (int) failuresNumber.doubleValue() : 0;
        Object nextTryValue = map.get("next_try_ms");
        if (!(nextTryValue instanceof Double)) {
            nextTryValue = null;
        }
        Double nextTry = (Double) nextTryValue;
        long nextTryMs = nextTry != null ? (long) nextTry.doubleValue() : 0L;
        Object issuedValue = map.get("iat");
        if (!(issuedValue instanceof Double)) {
            issuedValue = null;
        }
        Double issued = (Double) issuedValue;
        long issuedAt = issued != null ? (long) issued.doubleValue() : 0L;
        return new LeaseRecord(build, base, expiresAt, refreshAfter, failures, nextTryMs, issuedAt);
    }

    /**
     * A null prefix gives false and an empty prefix gives true. The prefix may not be longer than
     * bytes, and a null bytes throws.
     */
    public static boolean hasPrefixBytes(byte[] bytes, byte[] prefix) {
        if (prefix == null || bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Bytes are signed, so the test is false only for -128..-65, the 0x80..0xBF continuation
     * range. It is true for ASCII and for lead bytes, so 0xBF (-65) gives false and 0xC3 (-61)
     * gives true.
     */
    public static boolean isUtf8CharStart(byte b) {
        return b > -65;
    }

    public static Pair unpackSource(String packedString) {
        Pattern pattern = Pattern.compile(":::([\\s\\S]*?)::::::([\\s\\S]*?):::");
        Matcher matcher = pattern.matcher(packedString);
        kotlin.text.MatchResult match = new kotlin.text.Regex(pattern.pattern()).find(packedString, 0);
        if (match != null && match.getGroupValues().size() == 3) {
            String filename = (String) match.getGroupValues().get(1);
            Uri uri = Uri.parse((String) match.getGroupValues().get(2));
            String scheme;
            if (uri != null) {
                scheme = uri.getScheme();
            } else {
                scheme = null;
            }
            return new Pair(filename, scheme != null && scheme.length() > 0 ? uri : null);
        }
        Uri uri = Uri.parse(packedString);
        String scheme;
        if (uri != null) {
            scheme = uri.getScheme();
        } else {
            scheme = null;
        }
        if (scheme != null && scheme.length() > 0) {
            return new Pair(null, uri);
        }
        return new Pair(packedString, null);
    }

    /**
     * Produces newline-separated "key value" lines in a fixed order after a versioned first line,
     * ending with a newline. Values are appended as given, with no escaping.
     */
    public static String buildDeleteRequest(long timestamp, String app, String contributor, String nonce) {
        StringBuilder builder = new StringBuilder("acmeapp-contribution-delete 1\napp ");
        builder.append(app);
        builder.append("\ncontributor ");
        builder.append(contributor);
        builder.append("\nnonce ");
        builder.append(nonce);
        builder.append("\ntimestamp ");
        builder.append(timestamp);
        builder.append("\naction ");
        builder.append("delete-all");
        builder.append("\n");
        return builder.toString();
    }

    /**
     * A null value writes nothing, not even a header, so the field is absent from the parcel; the
     * other single-field writers below follow the same rule.
     */
    public static void writeBinder(Parcel parcel, int id, IBinder binder) {
        if (binder == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcel.writeStrongBinder(binder);
        Helpers.endHeader(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcel.writeBundle(bundle);
        Helpers.endHeader(parcel, start);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcel.writeByteArray(bytes);
        Helpers.endHeader(parcel, start);
    }

    /**
     * Packs low into the lower 16 bits and high into the upper ones, so low 3 and high 8 give
     * 524291. A low value wider than 16 bits would overlap high.
     */
    public static void writeIntPair(Parcel parcel, int low, int high) {
        parcel.writeInt(low | (high << 16));
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        Helpers.endHeader(parcel, start);
    }

    /**
     * Writes a header, then the element count, then for each element either 0 for null or a length
     * followed by the element's bytes. Each element's length is patched the same way endHeader
     * patches the header.
     */
    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] parcelables, int flags) {
        if (parcelables == null) {
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (Parcelable parcelable : parcelables) {
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int dataPosition = parcel.dataPosition();
                // The 1 is a placeholder: once the element is written, the code seeks back here
                // and overwrites it with the element's byte count.
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                parcelable.writeToParcel(parcel, flags);
                int itemEnd = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(itemEnd - itemStart);
                parcel.setDataPosition(itemEnd);
            }
        }
        endHeader(parcel, beginHeader);
    }

    /**
     * Same layout as writeParcelableArray, except that elements are always written with flags 0.
     */
    public static void writeParcelableList(Parcel parcel, int id, List<? extends Parcelable> list) {
        if (list == null) {
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        int size = list.size();
        parcel.writeInt(size);
        for (Parcelable next : list) {
            if (next == null) {
                parcel.writeInt(0);
            } else {
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                next.writeToParcel(parcel, 0);
                int itemEnd = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(itemEnd - itemStart);
                parcel.setDataPosition(itemEnd);
            }
        }
        endHeader(parcel, beginHeader);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcel.writeString(value);
        Helpers.endHeader(parcel, start);
    }

    /**
     * The whole list goes through Parcel.writeStringList inside one header, so its own size and
     * element encoding come from the platform.
     */
    public static void writeStringList(Parcel parcel, int id, List<String> list) {
        if (list == null) {
            return;
        }
        int start = Helpers.beginHeader(parcel, id);
        parcel.writeStringList(list);
        Helpers.endHeader(parcel, start);
    }

    /**
     * Normalizes a 26-character Crockford base32 code, or returns null if it is not one.
     */
    public static final String normalizeCode(String code) {
        if (code.length() <= 64) {
            String upper = code.toUpperCase(Locale.ROOT);
            Pattern separators = Pattern.compile("[\\s-]");
            String compact = separators.matcher(upper).replaceAll("");
            String withZeros = kotlin.text.StringsKt.replace(compact, 'O', '0', false);
            Pattern ones = Pattern.compile("[IL]");
            String normalized = ones.matcher(withZeros).replaceAll("1");
            // The character class leaves out I, L, O and U, which are already mapped away or not
            // allowed.
            Pattern valid = Pattern.compile("^[0-9A-HJKMNP-TV-Z]{26}$");
            if (valid.matcher(normalized).matches()) {
                return normalized;
            }
        }
        return null;
    }

    /**
     * Whole numbers below 1e15 in magnitude are printed through long, so 1.0E7 becomes
     * "10000000.0" instead of exponent form, and -0.0 becomes "0.0". Other finite values use
     * String.valueOf, so 2.5 gives "2.5". NaN and the infinities become bare words.
     */
    public static String formatDouble(double value) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (value == Double.POSITIVE_INFINITY) {
            return "Infinity";
        }
        if (value == Double.NEGATIVE_INFINITY) {
            return "-Infinity";
        }
        if (value == Math.rint(value) && Math.abs(value) < 1E15) {
            return (long) value + ".0";
        }
        return String.valueOf(value);
    }

    /**
     * A null filename is written as the text "null", and the uri through its toString.
     */
    public static String packSource(String filename, Uri uri) {
        return ":::" + filename + "::::::" + uri + ":::";
    }

    /**
     * Requires major.minor.patch with an optional "-suffix": the minor and patch groups are not
     * optional, so "1.2" gives null. "1.2.3-beta" gives (1, 2, 3, "beta") and "1.2.3" gives an
     * empty description. Digit runs beyond int range throw NumberFormatException.
     */
    public static b5.h_2 parseVersion(String text) {
        if (text != null && !kotlin.text.StringsKt.isBlank(text)) {
            Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(text);
            if (matcher.matches()) {
                String majorText = matcher.group(1);
                if (majorText != null) {
                    int major = Integer.parseInt(majorText);
                    String minorText = matcher.group(2);
                    if (minorText != null) {
                        int minor = Integer.parseInt(minorText);
                        String patchText = matcher.group(3);
                        if (patchText != null) {
                            int patch = Integer.parseInt(patchText);
                            String description;
                            if (matcher.group(4) != null) {
                                description = matcher.group(4);
                            } else {
                                description = "";
                            }
                            return new b5.h_2(major, minor, patch, description);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads exactly one value with whitespace allowed around it. Anything left after it throws the
     * parser's "trailing characters" error, so "1 2" is rejected.
     */
    public static final Serializable parseJson(String text) {
        JsonParser parser = new JsonParser(text);
        parser.skipWhitespace();
        Serializable value = parser.readValue(0);
        parser.skipWhitespace();
        if (parser.pos != text.length()) {
            throw parser.syntaxError("trailing characters");
        }
        return value;
    }

    /**
     * Encodes the key as an uncompressed point: 0x04 followed by X and Y, 32 bytes each.
     */
    public static final byte[] encodePublicKey(ECPublicKey key) {
        // The result is always 65 bytes: the leading 4 plus two fixed 32-byte coordinates.
        byte[] prefix = {4};
        BigInteger affineX = key.getW().getAffineX();
        byte[] withX = kotlin.collections.ArraysKt.plus(prefix, toFixed32Bytes(affineX));
        BigInteger affineY = key.getW().getAffineY();
        return kotlin.collections.ArraysKt.plus(withX, toFixed32Bytes(affineY));
    }

    /**
     * toByteArray is minimal big-endian two's complement and may carry a leading sign byte, giving
     * 33 bytes, so only the last 32 are kept. Shorter values are left-padded with zeros, so 1
     * becomes 31 zero bytes followed by 0x01. Values wider than 32 bytes lose their high bytes.
     */
    public static final byte[] toFixed32Bytes(BigInteger integer) {
        byte[] bytes = integer.toByteArray();
        byte[] result = new byte[32];
        if (bytes.length > 32) {
            bytes = kotlin.collections.ArraysKt.copyOfRange(bytes, bytes.length - 32, bytes.length);
        }
        kotlin.collections.ArraysKt.copyInto(bytes, result, 32 - bytes.length, 0, bytes.length);
        return result;
    }

    /**
     * Reads a value in up to three widths; an all-ones field means the next width follows.
     */
    public static int readExtendedValue(u3.f_2 bits, int firstBits, int secondBits, int thirdBits) {
        y1.a_2.d(Math.max(Math.max(firstBits, secondBits), thirdBits) <= 31);
        // With widths 5, 8 and 16 the escapes are 31 and 255. A first field of 31 and a second of
        // 10 give 41; fields 31, 255 and 100 give 386.
        int firstEscape = (1 << firstBits) - 1;
        int secondEscape = (1 << secondBits) - 1;
        // The sum is discarded; only the ArithmeticException on int overflow matters.
        Math.addExact(Math.addExact(firstEscape, secondEscape), 1 << thirdBits);
        // Returns -1 whenever bits.b() is below the width about to be read, at any of the three
        // stages.
        if (bits.b() >= firstBits) {
            int value = bits.i(firstBits);
            if (value == firstEscape) {
                if (bits.b() < secondBits) {
                    return -1;
                }
                int second = bits.i(secondBits);
                value += second;
                if (second == secondEscape) {
                    if (bits.b() < thirdBits) {
                        return -1;
                    }
                    return bits.i(thirdBits) + value;
                }
            }
            return value;
        }
        return -1;
    }

    /**
     * Collects until read returns a negative count; an empty reader gives "". The reader is not
     * closed here.
     */
    public static final String readFully(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }
        return writer.toString();
    }

    /**
     * API 35 and above and API 30 to 34 use separate b.o5_2 calls. Older versions edit the decor
     * view's visibility flags: fits clears the 0x700 bits and not fitting sets them, leaving all
     * other bits as they were.
     */
    public static void setDecorFits(Window window, boolean fits) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) {
            b.o5_2.h(window, fits);
            return;
        }
        if (sdk >= 30) {
            b.o5_2.g(window, fits);
            return;
        }
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(fits ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
    }

    public static void skipFlaggedFields(u3.f_2 bits) {
        bits.t(3);
        bits.t(8);
        // Both h() calls are made before either optional t call, so the two flags come before both
        // optional fields in the stream.
        boolean hasFirst = bits.h();
        boolean hasSecond = bits.h();
        if (hasFirst) {
            bits.t(5);
        }
        if (hasSecond) {
            bits.t(6);
        }
    }

    public static void skipEntryTable(u3.f_2 bits) {
        // A mode of 0 takes only a fixed t(6). Other modes first read an entry count as
        // readExtendedValue(5, 8, 16) + 1, so a -1 from that call gives a count of 0. Mode 1 skips
        // 7 per entry, and mode 3 reads nothing after the count.
        int mode = bits.i(2);
        int angleBits = 6;
        if (mode == 0) {
            bits.t(6);
            return;
        }
        int indexBits = 5;
        int count = readExtendedValue(bits, 5, 8, 16) + 1;
        if (mode == 1) {
            bits.t(count * 7);
            return;
        }
        if (mode == 2) {
            boolean fine = bits.h();
            int scale;
            // The h() result selects scale 1 with 7-bit indexes and 8-bit angles, or else scale 5
            // with 5-bit indexes and 6-bit angles. In the coarse case a field value of 36 gives
            // angle 180.
            if (fine) {
                scale = 1;
            } else {
                scale = 5;
            }
            if (fine) {
                indexBits = 7;
            }
            if (fine) {
                angleBits = 8;
            }
            for (int i = 0; i < count; i++) {
                int angle;
                if (bits.h()) {
                    bits.t(7);
                    angle = 0;
                } else {
                    // Short-circuit: the index field is read only when the 2-bit value is 3.
                    if (bits.i(2) == 3 && bits.i(indexBits) * scale != 0) {
                        bits.s();
                    }
                    angle = bits.i(angleBits) * scale;
                    if (angle != 0 && angle != 180) {
                        bits.s();
                    }
                    bits.s();
                }
                if (angle != 0 && angle != 180 && bits.h()) {
                    // Advances past the next entry as well, so one loop pass can account for two
                    // entries.
                    i++;
                }
            }
        }
    }

    public static final File toFile(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            String message = "Uri lacks 'file' scheme: " + uri;
            throw new IllegalArgumentException(message);
        }
        String path = uri.getPath();
        if (path == null) {
            String message = "Uri path is null: " + uri;
            throw new IllegalArgumentException(message);
        }
        return new File(path);
    }


    /**
     * Output order follows map iteration order, so a LinkedHashMap of "a" to [1, 2.0] gives
     * {"a":[1,2.0]}.
     */
    public static final String toJson(Object value) {
        StringBuilder builder = new StringBuilder();
        appendJson(builder, value);
        return builder.toString();
    }

    public static Object await(f8.p_2 task) throws InterruptedException, ExecutionException {
        // Refuses the main looper thread, and below that a looper thread with the checked name,
        // before any waiting.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        Looper looper = Looper.myLooper();
        if (looper != null && Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
            throw new IllegalStateException("Must not be called on GoogleApiHandler thread.");
        }
        f7.t_2.h(task, "Task must not be null");
        // When task.j() holds, the result is read at once without registering anything.
        if (task.j()) {
            return getResult(task);
        }
        // The same listener is passed to e and d and wrapped for task.b.h before task.q(). The
        // wait on listener.s has no timeout, and getResult reads the outcome afterwards.
        b7.i_2 listener = new b7.i_2();
        f8.n_2 executor = f8.j_2.b;
        task.e(executor, listener);
        task.d(executor, listener);
        f8.l_2 cancelListener = new f8.l_2((Executor) executor, (f8.c_2) listener);
        task.b.h(cancelListener);
        task.q();
        listener.s.await();
        return getResult(task);
    }

    public static Object awaitWithTimeout(f8.p_2 task, long timeout) throws InterruptedException, ExecutionException, TimeoutException {
        // The unit is fixed, so timeout is always taken as seconds: 5 waits up to five seconds.
        TimeUnit unit = TimeUnit.SECONDS;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        Looper looper = Looper.myLooper();
        if (looper != null && Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
            throw new IllegalStateException("Must not be called on GoogleApiHandler thread.");
        }
        f7.t_2.h(task, "Task must not be null");
        f7.t_2.h(unit, "TimeUnit must not be null");
        if (task.j()) {
            return getResult(task);
        }
        b7.i_2 listener = new b7.i_2();
        f8.n_2 executor = f8.j_2.b;
        task.e(executor, listener);
        task.d(executor, listener);
        f8.l_2 cancelListener = new f8.l_2((Executor) executor, (f8.c_2) listener);
        task.b.h(cancelListener);
        task.q();
        // A false return from the timed wait means the time ran out, and it becomes
        // TimeoutException.
        if (!listener.s.await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        return getResult(task);
    }

    /**
     * The task is returned once execute returns. With an executor that runs work inline, the
     * callable has already run by then.
     */
    public static f8.p_2 callAsync(Executor executor, Callable callable) {
        f7.t_2.h(executor, "Executor must not be null");
        f8.p_2 task = new f8.p_2();
        executor.execute(new b7.l_2(11, task, callable));
        return task;
    }

    /**
     * Null is ignored and checked exceptions from close are swallowed, but RuntimeExceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
                // Checked exceptions on close are ignored.
            }
        }
    }

    /**
     * The continuation is intercepted and wrapped in a SafeContinuation before block sees it, and
     * block's return value is ignored.
     */
    public static final void startWithContinuation(Function1 block, kotlin.coroutines.Continuation continuation) {
        kotlin.coroutines.Continuation target = kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
        block.invoke(new kotlin.coroutines.SafeContinuation(target));
    }

    public static Object getResult(f8.p_2 task) throws ExecutionException {
        // The checks run in a fixed order: k() first, then the d field, and otherwise an
        // ExecutionException wrapping h().
        if (task.k()) {
            return task.i();
        }
        if (task.d) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.h());
    }

    /**
     * An int[] is widened into a new array, so {1, -2} gives {1L, -2L}. A long[] is returned as
     * the same instance, and any other type gives null.
     */
    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (serializable instanceof long[]) {
            return (long[]) serializable;
        }
        return null;
    }

    public static Helpers createForOrientation(androidx.recyclerview.widget.RecyclerView.LayoutManager owner, int orientation) {
        // Orientations 0 and 1 build the same j4.a_2 from owner; any other value throws
        // IllegalArgumentException.
        if (orientation != 0) {
            if (orientation != 1) {
                throw new IllegalArgumentException("invalid orientation");
            }
            return new j4.a_2(owner);
        }
        return new j4.a_2(owner);
    }

    /**
     * A negative index is reported before size is looked at. Otherwise a negative size is an
     * argument error, so ("end index", 7, 5) gives "end index (7) must not be greater than size
     * (5)".
     */
    public static String describeBadIndex(String desc, int index, int size) {
        if (index < 0) {
            return formatLenient("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return formatLenient("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    public static String statusDetail(int status, int code) {
        // Status -8 looks code up in runtimeKeys with prefix "accel_", -7 in headerKeys with
        // "file_", and -6 in manifestKeys with "lease_". If manifestKeys maps code to "x" the
        // result is "lease_x". Any other status, or a code with no entry, gives null.
        if (status != -8) {
            if (status != -7) {
                if (status == -6) {
                    String reason = (String) ((Map) CoreSession.manifestKeys).get(code);
                    if (reason != null) {
                        return "lease_".concat(reason);
                    }
                }
            } else {
                String reason = (String) ((Map) CoreSession.headerKeys).get(code);
                if (reason != null) {
                    return "file_".concat(reason);
                }
            }
        } else {
            String reason = (String) ((Map) CoreSession.runtimeKeys).get(code);
            if (reason != null) {
                return "accel_".concat(reason);
            }
        }
        return null;
    }

    public static void createNotificationChannels(Context context) {
        // Each channel is created only when its id is missing, so repeated calls leave existing
        // channels alone. A null manager skips all three.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            if (manager.getNotificationChannel("support") == null) {
                NotificationChannel channel = new NotificationChannel("support",
                        "\u0631\u062f\u0648\u062f \u0627\u0644\u062f\u0639\u0645", 4);
                channel.setDescription("\u0627\u0644\u0631\u062f\u0648\u062f \u0639\u0644\u0649 \u0645\u0627 \u0643\u062a\u0628\u062a\u0647 \u0625\u0644\u064a\u0646\u0627 \u0645\u0646 \u062f\u0627\u062e\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642.");
                manager.createNotificationChannel(channel);
            }
            if (manager.getNotificationChannel("app_updates") == null) {
                NotificationChannel channel = new NotificationChannel("app_updates",
                        "\u062a\u062d\u062f\u064a\u062b\u0627\u062a \u0627\u0644\u062a\u0637\u0628\u064a\u0642", 3);
                channel.setDescription("\u0625\u0634\u0639\u0627\u0631 \u062d\u064a\u0646 \u064a\u0635\u062f\u0631 \u0625\u0635\u062f\u0627\u0631 \u062c\u062f\u064a\u062f \u0645\u0646 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0641\u064a \u0627\u0644\u0645\u062a\u062c\u0631.");
                manager.createNotificationChannel(channel);
            }
            if (manager.getNotificationChannel("announcements") == null) {
                NotificationChannel channel = new NotificationChannel("announcements",
                        "\u0625\u0639\u0644\u0627\u0646\u0627\u062a", 3);
                channel.setDescription("\u0631\u0633\u0627\u0626\u0644 \u0645\u0646\u0627 \u0628\u064a\u0646 \u062d\u064a\u0646 \u0648\u0622\u062e\u0631\u060c \u0645\u062b\u0644 \u062a\u0646\u0628\u064a\u0647 \u0631\u0645\u0636\u0627\u0646 \u0623\u0648 \u0642\u0627\u0631\u0626 \u062c\u062f\u064a\u062f.");
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Counterpart of completedTask, handing the exception to n.
     */
    public static f8.p_2 failedTask(Exception exception) {
        f8.p_2 task = new f8.p_2();
        task.n(exception);
        return task;
    }

    public static SharedPreferences getMessagingPrefs(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null; mode 0 is
        // passed as given.
        return (applicationContext != null ? applicationContext : context)
                .getSharedPreferences("com.google.firebase.messaging", 0);
    }

    public static w.l_2 startAsync(CoroutineContext context, Function2 block) {
        // The coroutine start mode is fixed at DEFAULT; context and block are handed to f6.d_2
        // unchanged.
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new f6.d_2(context, kotlinx.coroutines.CoroutineStart.DEFAULT, block));
    }

    /**
     * Substitutes each "%s" with the next argument; leftover arguments are appended in brackets.
     */
    public static String formatLenient(String template, Object... args) {
        int argIndex = 0;
        // First pass: each argument is turned into text in place, which overwrites the caller's
        // array when one is passed directly. Null becomes "null". A toString that throws is logged
        // and replaced by a marker naming the class, identity hash and exception type.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectName = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for " + objectName, e);
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = arg;
        }
        // Reserves 16 characters per argument on top of the template; StringBuilder grows past
        // this if needed.
        int capacity = args.length * 16 + template.length();
        StringBuilder builder = new StringBuilder(capacity);
        int templateStart = 0;
        for (; argIndex < args.length; argIndex++) {
            // Placeholders are consumed left to right, one argument each, and "%s" left over after
            // the arguments run out stays literal. So formatLenient("a %s", 1, 2) gives "a 1 [2]".
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            builder.append(template, templateStart, placeholder);
            builder.append(args[argIndex]);
            templateStart = placeholder + 2;
        }
        builder.append(template, templateStart, template.length());
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; i++) {
                builder.append(", ");
                builder.append(args[i]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    public static final androidx.datastore.preferences.core.MutablePreferences buildFromPairs(androidx.datastore.preferences.core.Preferences.Pair... pairs) {
        // Backed by an insertion-ordered map, so keys keep the order of the pairs.
        LinkedHashMap map = new LinkedHashMap();
        androidx.datastore.preferences.core.MutablePreferences preferences = new androidx.datastore.preferences.core.MutablePreferences(map);
        preferences.putAll(pairs);
        return preferences;
    }

    @Override
    public int hashCode() {
        // For typeId 13 the hash comes from toString, the simple class name, so all such instances
        // of one class share a hash; equals is not overridden here.
        switch (typeId) {
            case 13:
                return toString().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public String toString() {
        switch (typeId) {
            case 13:
                {
                    // Throws NullPointerException when the Kotlin class has no simple name, as
                    // with anonymous classes.
                    String name = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
                    Objects.requireNonNull(name);
                    return name;
                }
            default:
                return super.toString();
        }
    }

    // The names Model.kt reads status texts by (imported there as ErrorText).
    public static String describe(int status, int code) { return statusDetail(status, code); }
    /**
     * Delegates entirely to TensorOps.statusName.
     */
    public static String statusName(int status) { return app.tensor.TensorOps.statusName(status); }
}
