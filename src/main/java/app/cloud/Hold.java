/*
 * Immutable stored entry with an expiry time, HTTP-style status, headers and body, plus a row
 * counter and a not-before time; both times are in milliseconds. copy builds a changed copy, using
 * a bit mask to choose which fields come from the original. RetryBackoff uses that to rewrite only
 * row (its failure count) and notBeforeMs. The no-argument constructor gives an all-zero entry
 * with empty headers and body, used when the store holds none.
 */
package app.cloud;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Hold {
    public final long untilMs;
    public final int status;
    public final Map<String, String> headers;
    public final byte[] body;
    public final int row;
    public final long notBeforeMs;

    public Hold(long untilMs, int status, Map headers, byte[] body, int row, long notBeforeMs) {
        this.untilMs = untilMs;
        this.status = status;
        this.headers = headers;
        this.body = body;
        this.row = row;
        this.notBeforeMs = notBeforeMs;
    }

    // Each bit set in mask keeps the corresponding field of hold instead of the argument.
    public static Hold copy(Hold hold, long untilMs, int status, LinkedHashMap headers, byte[] body, int row, long notBeforeMs, int mask) {
        if ((mask & 1) != 0) {
            untilMs = hold.untilMs;
        }
        long newUntilMs = untilMs;
        int newStatus = (mask & 2) != 0 ? hold.status : status;
        Map newHeaders = (mask & 4) != 0 ? hold.headers : headers;
        byte[] newBody = (mask & 8) != 0 ? hold.body : body;
        int newRow = (mask & 16) != 0 ? hold.row : row;
        long newNotBeforeMs = (mask & 32) != 0 ? hold.notBeforeMs : notBeforeMs;
        return new Hold(newUntilMs, newStatus, newHeaders, newBody, newRow, newNotBeforeMs);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Hold)) {
            return false;
        }
        Hold hold = (Hold) other;
        // Bodies are compared with Object.equals, which for arrays means identity. Two holds with
        // equal bytes in separate arrays are therefore not equal.
        if (this.untilMs != hold.untilMs || this.status != hold.status || !kotlin.jvm.internal.Intrinsics.areEqual(this.headers, hold.headers) || !kotlin.jvm.internal.Intrinsics.areEqual(this.body, hold.body) || this.row != hold.row || this.notBeforeMs != hold.notBeforeMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Unlike equals, the hash uses the array contents through Arrays.hashCode.
        return Long.hashCode(this.notBeforeMs) + (Integer.hashCode(this.row) + (Arrays.hashCode(this.body) + (this.headers.hashCode() + (Integer.hashCode(this.status) + Long.hashCode(this.untilMs) * 31) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // The body is printed as a bracketed list of signed byte values.
        String string = Arrays.toString(this.body);
        StringBuilder sb = new StringBuilder("Hold(untilMs=");
        sb.append(this.untilMs);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", headers=");
        sb.append(this.headers);
        sb.append(", body=");
        sb.append(string);
        sb.append(", row=");
        sb.append(this.row);
        sb.append(", notBeforeMs=");
        sb.append(this.notBeforeMs);
        sb.append(")");
        return sb.toString();
    }

    public Hold() {
        this(0L, 0, kotlin.collections.MapsKt.emptyMap(), new byte[0], 0, 0L);
    }
}
