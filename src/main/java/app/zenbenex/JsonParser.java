/*
 * One class that plays several unrelated roles, chosen by the constructor and recorded in kind,
 * with data and pos reused for each role. Given a String, it is a recursive-descent JSON reader:
 * readValue dispatches on the character at pos and calls readString, expectLiteral and itself,
 * skipWhitespace moves pos between tokens, and syntaxError tags failures with the offset. In other
 * roles data is a char buffer whose used length is pos, a growable long list, a byte scratch for
 * readVarint with pos counting bytes read, a lazily loaded codec array, or a transport for
 * sendBuffer. Methods cast data to the type their role needs, so calling one outside that role
 * fails.
 */
package app.zenbenex;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class JsonParser implements l2.x_2 {
    /**
     * Set by the constructors; only toString reads it after construction.
     */
    public int kind;
    public Object data;
    /**
     * Read offset for JSON, used length for the char and long buffers, bytes consumed for
     * readVarint, and the codec-list kind for i and b.
     */
    public int pos;

    public JsonParser(c7.a_2 source, int subEventId) {
        kind = 1;
        f7.t_2.g(source);
        data = source;
        pos = subEventId;
    }

    public JsonParser(int subEventId, u2.o_2[] trackEntries) {
        kind = 7;
        pos = subEventId;
        data = trackEntries;
    }

    public JsonParser(IOException e, int subEventId) {
        kind = 6;
        data = e;
        pos = subEventId;
    }

    public JsonParser(k4.q_2 transport, int subEventId) {
        kind = 3;
        data = transport;
        kind = 3;
        pos = subEventId;
    }

    /**
     * pos starts at 0, so parsing begins at the first character.
     */
    public JsonParser(String json) {
        kind = 0;
        Intrinsics.checkNotNullParameter(json, "s");
        data = json;
    }

    /**
     * pos becomes 1 if either flag is set, else 0; data stays null, which the lazy loading in i
     * and b relies on.
     */
    public JsonParser(boolean flagFirstSubpicture, boolean encodeFirstSps) {
        kind = 4;
        pos = (flagFirstSubpicture || encodeFirstSps) ? 1 : 0;
    }

    /**
     * Only 5 and 8 create data: 8 gives a 32-slot long array holding zero values. Any other kind
     * leaves data null and pos 0.
     */
    public JsonParser(int flags, byte dummy) {
        kind = flags;
        switch (kind) {
            case 5 -> {
                this.data = new y1.m_2(8);
                return;
            }
            case 8 -> {
                this.data = new long[32];
                break;
            }
            default -> {
                return;
            }
        }
    }

    /**
     * Only the four JSON whitespace characters are skipped, so a form feed or other blank stops
     * the scan like any token.
     */
    public void skipWhitespace() {
        String src = (String) data;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                pos++;
            } else {
                return;
            }
        }
    }

    /**
     * Matching is case-sensitive and starts at pos; on a mismatch pos does not move, so "nul" at
     * offset 5 fails as "unexpected character at offset 5".
     */
    public void expectLiteral(Object value, String literal) {
        String json = (String) data;
        if (!kotlin.text.StringsKt.startsWith(json, literal, pos, false)) {
            throw syntaxError("unexpected character");
        }
        pos += literal.length();
    }

    /**
     * Builds the exception without throwing it; callers write throw syntaxError(...), and the
     * message ends with the current pos, e.g. "expected ':' at offset 12".
     */
    public IllegalInputException syntaxError(String msg) {
        Intrinsics.checkNotNullParameter(msg, "why");
        return new IllegalInputException(msg + " at offset " + pos);
    }

    @Override
    public boolean p(String feature, String mimeType, MediaCodecInfo.CodecCapabilities caps) {
        return caps.isFeatureSupported(feature);
    }

    @Override
    public boolean h(String feature, MediaCodecInfo.CodecCapabilities caps) {
        return caps.isFeatureRequired(feature);
    }

    @Override
    public boolean r() {
        return true;
    }

    /**
     * The first call fetches the codec infos, passing pos to MediaCodecList, and caches them in
     * data; later calls reuse that array.
     */
    @Override
    public int i() {
        Object obj = this.data;
        if (((MediaCodecInfo[]) obj) == null) {
            this.data = new MediaCodecList(this.pos).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data).length;
    }

    /**
     * Loads the list the same lazy way as i; an index outside 0..i()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public MediaCodecInfo b(int index) {
        Object obj = this.data;
        if (((MediaCodecInfo[]) obj) == null) {
            this.data = new MediaCodecList(this.pos).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.data)[index];
    }

    /**
     * Copies the text into the buffer at offset pos after ensureCapacity, then adds its length to
     * pos; empty text leaves the buffer and pos unchanged.
     */
    public void appendText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        int length = text.length();
        if (length != 0) {
            ensureCapacity(this.pos, length);
            char[] chars = (char[]) this.data;
            int offset = this.pos;
            text.getChars(0, text.length(), chars, offset);
            this.pos += length;
        }
    }

    /**
     * Bounds are checked against pos, the count of appended values, not the array length, so the
     * spare slots are never read.
     */
    public long getLongAt(int index) {
        if (index < 0 || index >= this.pos) {
            throw new IndexOutOfBoundsException(new StringBuilder("Invalid index ").append(index).append(", size is ").append(this.pos).toString());
        }
        return ((long[]) this.data)[index];
    }

    /**
     * The array doubles only when every slot is used: the 33rd value into the initial 32 slots
     * copies it to 64. The old pos is the slot written, and pos then grows by one.
     */
    public void appendLong(long value) {
        int size = this.pos;
        Object obj = this.data;
        if (size == ((long[]) obj).length) {
            this.data = Arrays.copyOf((long[]) obj, size * 2);
        }
        long[] values = (long[]) this.data;
        int index = this.pos;
        this.pos = index + 1;
        values[index] = value;
    }

    @Override
    public String toString() {
        // Only kind 2 renders the first pos chars of the buffer; every other kind falls back to
        // the Object form.
        switch (kind) {
            case 2:
                return new String((char[]) data, 0, pos);
            default:
                return super.toString();
        }
    }

    /**
     * Reads a big-endian number whose length is marked in its first byte, using the bytes v places
     * in scratch.a. A zero first byte returns Long.MIN_VALUE and leaves pos unchanged. For
     * example, first byte 0x41 stops the mask at 0x40 after one shift, giving one extra byte.
     * value starts as 0x41 & ~0x40 = 0x01, and an extra byte 0x23 makes it 0x0123 = 291, with pos
     * advanced by 2.
     */
    public long readVarint(w2.j_2 extractorInput) {
        y1.m_2 scratch = (y1.m_2) data;
        extractorInput.v(scratch.a, 0, 1, false);
        int firstByte = scratch.a[0] & 255;
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        // The position of the leading set bit gives the number of extra bytes.
        int mask = 128;
        int extraBytes = 0;
        while ((firstByte & mask) == 0) {
            mask >>= 1;
            extraBytes++;
        }
        // Clearing the marker bit leaves only the payload bits of the first byte.
        int value = firstByte & (~mask);
        // The extra bytes are placed after the first, at scratch.a[1..extraBytes].
        extractorInput.v(scratch.a, 1, extraBytes, false);
        int index = 0;
        while (index < extraBytes) {
            byte[] bytes = scratch.a;
            // index is incremented before the read because the extra bytes start at slot 1, not 0.
            index++;
            value = (bytes[index] & 255) + (value << 8);
        }
        pos = extraBytes + 1 + pos;
        return value;
    }

    /**
     * Grows when the length is <= required, so a buffer that would be exactly filled still grows.
     * The new size is the larger of oldSize*2 and required: oldSize 10 plus 30 gives 40, and
     * oldSize 10 plus 2 in a 12-char array gives 20. Doubling uses the used size passed in, not
     * the array length.
     */
    public void ensureCapacity(int oldSize, int additional) {
        int required = additional + oldSize;
        char[] chars = (char[]) data;
        if (chars.length <= required) {
            int newSize = oldSize * 2;
            if (required >= newSize) {
                newSize = required;
            }
            char[] copyOf = Arrays.copyOf(chars, newSize);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            data = copyOf;
        }
    }

    /**
     * Hands the buffer to the shared static pool only while the pool's total stays below its limit;
     * otherwise the buffer is not kept. Updates happen under the pool's lock.
     */
    public void recycle() {
        char[] array = (char[]) data;
        kotlinx.serialization.json.internal.CharArrayPool pool = kotlinx.serialization.json.internal.CharArrayPool.INSTANCE;
        Intrinsics.checkNotNullParameter(array, "array");
        pool.release(array);
    }

    /**
     * Expects pos on the opening quote and skips it without checking it. Returns the decoded
     * content, with pos just past the closing quote. Raw characters below space are rejected, as
     * JSON requires.
     */
    public String readString() {
        String str = (String) this.data;
        this.pos++;
        StringBuilder builder = new StringBuilder();
        while (this.pos < str.length()) {
            char charAt = str.charAt(this.pos);
            this.pos++;
            if (charAt == '\"') {
                String result = builder.toString();
                Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                return result;
            }
            if (charAt != '\\') {
                if (Intrinsics.compare(charAt, 32) < 0) {
                    throw syntaxError("control character in a string");
                }
                builder.append(charAt);
            } else {
                // A backslash as the last character leaves no escape to read.
                if (this.pos >= str.length()) {
                    throw syntaxError("unterminated string");
                }
                char escaped = str.charAt(this.pos);
                this.pos++;
                switch (escaped) {
                    case '\"':
                        builder.append('\"');
                        break;
                    case '/':
                        builder.append('/');
                        break;
                    case '\\':
                        builder.append('\\');
                        break;
                    case 'b':
                        builder.append('\b');
                        break;
                    case 'f':
                        builder.append('\f');
                        break;
                    case 'n':
                        builder.append('\n');
                        break;
                    case 'r':
                        builder.append('\r');
                        break;
                    case 't':
                        builder.append('\t');
                        break;
                    case 'u':
                        if (this.pos + 4 > str.length()) {
                            throw syntaxError("bad \\u escape");
                        }
                        String substring = str.substring(this.pos, this.pos + 4);
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        Integer codePoint = kotlin.text.StringsKt.toIntOrNull(substring, 16);
                        if (codePoint == null) {
                            throw syntaxError("bad \\u escape");
                        }
                        builder.append((char) codePoint.intValue());
                        this.pos += 4;
                        break;
                    default:
                        throw syntaxError("bad escape \\" + escaped);
                }
            }
        }
        // Reached when the input ends before a closing quote.
        throw syntaxError("unterminated string");
    }

    /**
     * Does not skip leading whitespace itself; each caller does that before the call. depth counts
     * nesting from the caller's starting value, and anything deeper than 256 fails before pos
     * moves. Numbers always come back as Double, and the literal null returns null.
     */
    public Serializable readValue(int depth) {
        String text = (String) this.data;
        if (depth > 256) {
            throw syntaxError("nested too deeply");
        }
        if (this.pos >= text.length()) {
            throw syntaxError("unexpected end");
        }
        char c = text.charAt(this.pos);
        char next;
        if (c == '{') {
            this.pos++;
            LinkedHashMap obj = new LinkedHashMap();
            skipWhitespace();
            if (this.pos < text.length() && text.charAt(this.pos) == '}') {
                this.pos++;
                return obj;
            }
            for (; ; ) {
                // After a comma a key must follow, so a trailing comma as in {"a":1,} fails with
                // "expected a key".
                skipWhitespace();
                if (this.pos < text.length() && text.charAt(this.pos) == '\"') {
                    String key = readString();
                    skipWhitespace();
                    if (this.pos < text.length() && text.charAt(this.pos) == ':') {
                        this.pos++;
                        skipWhitespace();
                        // Removing first makes a repeated key keep its last value and also the
                        // last place in the LinkedHashMap order: {"a":1,"b":2,"a":3} yields b=2
                        // then a=3.
                        obj.remove(key);
                        obj.put(key, readValue(depth + 1));
                        skipWhitespace();
                        if (this.pos >= text.length()) {
                            throw syntaxError("unexpected end");
                        }
                        next = text.charAt(this.pos);
                        this.pos++;
                        if (next == ',') {
                            /* continue */
                        } else if (next == '}') {
                            return obj;
                        } else {
                            // Stepping back makes the error offset point at the offending
                            // character, not past it.
                            this.pos--;
                            throw syntaxError("expected ',' or '}'");
                        }
                    } else {
                        throw syntaxError("expected ':'");
                    }
                } else {
                    throw syntaxError("expected a key");
                }
            }
        } else if (c == '[') {
            this.pos++;
            ArrayList obj = new ArrayList();
            skipWhitespace();
            if (this.pos < text.length() && text.charAt(this.pos) == ']') {
                this.pos++;
                return obj;
            }
            for (; ; ) {
                skipWhitespace();
                // A trailing comma as in [1,] calls readValue at ']', which falls to the number
                // branch and fails as "unexpected character".
                obj.add(readValue(depth + 1));
                skipWhitespace();
                if (this.pos >= text.length()) {
                    throw syntaxError("unexpected end");
                }
                next = text.charAt(this.pos);
                this.pos++;
                if (next == ',') {
                    /* continue */
                } else if (next == ']') {
                    return obj;
                } else {
                    this.pos--;
                    throw syntaxError("expected ',' or ']'");
                }
            }
        } else if (c == '\"') {
            return readString();
        } else if (c == 't') {
            Boolean obj = Boolean.TRUE;
            expectLiteral(obj, "true");
            return obj;
        } else if (c == 'f') {
            Boolean obj = Boolean.FALSE;
            expectLiteral(obj, "false");
            return obj;
        } else if (c == 'n') {
            expectLiteral(null, "null");
            return null;
        } else if (c == 'N') {
            Double obj = Double.NaN;
            expectLiteral(obj, "NaN");
            return obj;
        } else if (c == 'I') {
            Double obj = Double.POSITIVE_INFINITY;
            expectLiteral(obj, "Infinity");
            return obj;
        } else if (c == '-' && kotlin.text.StringsKt.startsWith(text, "-Infinity", this.pos, false)) {
            Double obj = Double.NEGATIVE_INFINITY;
            expectLiteral(obj, "-Infinity");
            return obj;
        } else {
            int start = this.pos;
            if (this.pos < text.length() && text.charAt(this.pos) == '-') {
                this.pos++;
            }
            if (this.pos >= text.length() || !Character.isDigit(text.charAt(this.pos))) {
                throw syntaxError("unexpected character");
            }
            // A leading zero consumes only that digit, so in [012] the number ends after 0 and the
            // array loop then fails on '1' with "expected ',' or ']'".
            if (text.charAt(this.pos) == '0') {
                this.pos++;
            } else {
                while (this.pos < text.length() && Character.isDigit(text.charAt(this.pos))) {
                    this.pos++;
                }
            }
            if (this.pos < text.length() && text.charAt(this.pos) == '.') {
                this.pos++;
                if (this.pos >= text.length() || !Character.isDigit(text.charAt(this.pos))) {
                    throw syntaxError("bad number");
                }
                while (this.pos < text.length() && Character.isDigit(text.charAt(this.pos))) {
                    this.pos++;
                }
            }
            if (this.pos < text.length() && (text.charAt(this.pos) == 'e' || text.charAt(this.pos) == 'E')) {
                this.pos++;
                if (this.pos < text.length() && (text.charAt(this.pos) == '+' || text.charAt(this.pos) == '-')) {
                    this.pos++;
                }
                if (this.pos >= text.length() || !Character.isDigit(text.charAt(this.pos))) {
                    throw syntaxError("bad number");
                }
                while (this.pos < text.length() && Character.isDigit(text.charAt(this.pos))) {
                    this.pos++;
                }
            }
            // The token spans from start, sign included; "-12.5e3" parses to -12500.0.
            String num = text.substring(start, this.pos);
            Intrinsics.checkNotNullExpressionValue(num, "substring(...)");
            return Double.parseDouble(num);
        }
    }

    /**
     * Forwards the wrapped buffer, with request and attempt, to the transport held in data.
     */
    public void sendBuffer(u4.b_2 buffer, int request, int attempt) {
        ((k4.q_2) data).e(new n4.a_2(buffer), request, attempt);
    }

    /**
     * Returns without deleting for ":memory:" in any letter case, or for a name that is empty once
     * chars up to space are trimmed from both ends, such as "   ". The untrimmed name is the one
     * logged and deleted.
     */
    public static void deleteDatabaseFile(String fileName) {
        if (fileName.equalsIgnoreCase(":memory:")) {
            return;
        }
        int start = 0;
        int end = fileName.length() - 1;
        boolean trimmingEnd = false;
        // Two-phase trim: start advances past leading blanks, and once a non-blank is found, end
        // moves back past trailing blanks.
        while (start <= end) {
            boolean isBlank = Intrinsics.compare(fileName.charAt(!trimmingEnd ? start : end), 32) <= 0;
            if (!trimmingEnd) {
                if (!isBlank) {
                    trimmingEnd = true;
                } else {
                    start++;
                }
            } else if (!isBlank) {
                break;
            } else {
                end--;
            }
        }
        if (fileName.subSequence(start, end + 1).toString().length() == 0) {
            return;
        }
        Log.w("SupportSQLite", "deleting the database file: ".concat(fileName));
        // A failed delete is logged and swallowed, so the caller gets no signal.
        try {
            SQLiteDatabase.deleteDatabase(new File(fileName));
        } catch (Exception e) {
            Log.w("SupportSQLite", "delete failed: ", e);
        }
    }
}
