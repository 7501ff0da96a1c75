/*
 * Logging helper around android.util.Log. One stored string serves as the tag for log(), as the
 * prefix on formatted messages and as the separator in appendJoined. A static minLevel, shared by
 * every instance, filters log() calls by priority. The formatted methods instead check
 * Log.isLoggable for the fixed "PlayCore" tag at levels 4 and 5, which are Android's INFO and
 * WARN.
 */
package app.zenbenex;

import android.text.TextUtils;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import unnamed.Helpers;

import java.io.IOException;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

/**
 * PlayCore logger.
 */
public final class PlayCoreLogger {
    /**
     * log() drops any priority below this value; at 0, every priority from 0 upward passes.
     */
    public static int minLevel;
    public final String tag;

    /**
     * Mode 2 throws NullPointerException on a null tag through getClass(), and mode 3 stores the
     * tag as given. Any other mode prefixes the process ids, for example "UID: [10001]  PID:
     * [1234] Net".
     */
    public PlayCoreLogger(String tag, int mode) {
        switch (mode) {
            case 2:
                tag.getClass();
                this.tag = tag;
                return;
            case 3:
                this.tag = tag;
                return;
            default:
                this.tag = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ")
                        .concat(tag);
                return;
        }
    }

    /**
     * The stored string is the UTF-8 decoding of bytes. An IllegalInputException while parsing it
     * as JSON is ignored, so construction still succeeds.
     */
    public PlayCoreLogger(String tag, byte[] bytes) {
        this.tag = new String(bytes, Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(tag.toLowerCase(Locale.ROOT), "toLowerCase(...)");
        try {
            util.Helpers.parseJson(this.tag);
        } catch (IllegalInputException e) {
        }
    }

    /**
     * Appends the items with the stored string between them: with ", " and the items a, b, c, it
     * appends "a, b, c". An empty iterator appends nothing, and a null item throws
     * NullPointerException. The IOException that Appendable declares is rethrown as
     * AssertionError.
     */
    public final void appendJoined(StringBuilder sb, Iterator it) {
        try {
            if (it.hasNext()) {
                Object next = it.next();
                Objects.requireNonNull(next);
                ((Appendable) sb).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) sb).append(this.tag);
                    Object next2 = it.next();
                    Objects.requireNonNull(next2);
                    ((Appendable) sb).append(next2 instanceof CharSequence ? (CharSequence) next2 : next2.toString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public final void logInfo(String msg) {
        log(1, null, msg);
    }

    public final void logInfoFormatted(String msg, Object... args) {
        if (Log.isLoggable("PlayCore", 4)) {
            Log.i("PlayCore", formatMessage(this.tag, msg, args));
        }
    }

    public final void logVerbose(String msg) {
        log(0, null, msg);
    }

    public final void logWarningFormatted(String msg, Object... args) {
        if (Log.isLoggable("PlayCore", 5)) {
            Log.w("PlayCore", formatMessage(this.tag, msg, args));
        }
    }

    /**
     * Formats with Locale.US only when args are given. A format mismatch is logged and the raw
     * message kept with the args appended, so "n=%d" with "x" becomes "n=%d [x]". The result is
     * then joined with str and " : " through concatTriple.
     */
    public static String formatMessage(String str, String msg, Object... args) {
        if (args.length > 0) {
            try {
                msg = String.format(Locale.US, msg, args);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format ".concat(String.valueOf(msg)), e);
                msg = msg + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        return Helpers.concatTriple(str, " : ", msg);
    }

    /**
     * Priorities 0 to 3 map to verbose, info, warning and error, and any other value logs nothing.
     * With minLevel 2, logVerbose and logInfo print nothing.
     */
    public final void log(int priority, Exception e, String msg) {
        if (minLevel > priority) {
            return;
        }
        String tag = this.tag;
        if (priority == 0) {
            Log.v(tag, msg, e);
        } else if (priority == 1) {
            Log.i(tag, msg, e);
        } else if (priority == 2) {
            Log.w(tag, msg, e);
        } else if (priority == 3) {
            Log.e(tag, msg, e);
        }
    }

}
