/*
 * Compares an HTTP answer's headers with what a download asked for: a 206 needs a Content-Range
 * equal to the requested bytes, a 200 a Content-Length equal to the file size, and a
 * Content-Length that is sent must parse and match. The check methods return a text describing the
 * mismatch, or null when the answer fits; invalidAnswer wraps such a text in a
 * DownloadFailedException tagged invalid_answer. parseEtag picks out a strong validator.
 */
package app.zenbenex;

import java.util.regex.Matcher;
import app.support2.SupportUtils;
import app.util.AppUtils;
import unnamed.Helpers;

/**
 * Checks HTTP download responses against what was requested.
 */
public final class ResponseChecksKt {

    public static final kotlin.text.Regex BYTES_RANGE_PATTERN = new kotlin.text.Regex("^bytes\\s+(\\d+)-(\\d+)/(\\d+)$");

    /**
     * The what text goes into the exception message and also becomes the message of the
     * QuietException cause; status may be null.
     */
    public static DownloadFailedException invalidAnswer(String url, String what, Integer status) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(what, "what");
        DownloadFailedException invalidAnswer = new DownloadFailedException(url, Helpers.concatThree("the server's answer is not the file (", what, "); nothing on the device was changed"), new QuietException(what));
        AppUtils.setFailure(invalidAnswer, SupportUtils.classifyRequestKind(url), "invalid_answer", status, null, 24);
        return invalidAnswer;
    }

    /**
     * Pair of whether a Content-Length header is present and its parsed value, or null.
     */
    public static kotlin.Pair contentLengthOf(HttpResponse response) {
        // Gives (true, null) when the header is present but not a number, such as abc or a value
        // beyond the long range, and (false, null) when it is absent, so callers can tell the two
        // cases apart.
        String headerCaseInsensitive = response.getHeader("content-length");
        if (headerCaseInsensitive != null) {
            String trimmed = kotlin.text.StringsKt.trim(headerCaseInsensitive).toString();
            if (trimmed != null) {
                return new kotlin.Pair(true, kotlin.text.StringsKt.toLongOrNull(trimmed));
            }
        }
        return new kotlin.Pair(false, null);
    }

    /**
     * Describes how a 206 answer differs from the requested range, or returns null when it matches.
     */
    public static String checkPartialRange(HttpResponse response, long offset, long last, long total) {
        String headerCaseInsensitive = response.getHeader("content-range");
        if (headerCaseInsensitive != null) {
            headerCaseInsensitive = kotlin.text.StringsKt.trim(headerCaseInsensitive).toString();
        } else {
            headerCaseInsensitive = null;
        }
        if (headerCaseInsensitive != null) {
            kotlin.text.Regex regex = BYTES_RANGE_PATTERN;
            regex.getClass();
            Matcher matcher = regex.toPattern().matcher(headerCaseInsensitive);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            kotlin.text.MatchResult match = regex.matchEntire(headerCaseInsensitive);
            if (match != null) {
                Long rangeStart = kotlin.text.StringsKt.toLongOrNull((String) match.getGroupValues().get(1));
                Long rangeEnd = kotlin.text.StringsKt.toLongOrNull((String) match.getGroupValues().get(2));
                Long rangeTotal = kotlin.text.StringsKt.toLongOrNull((String) match.getGroupValues().get(3));
                // Each number must equal the request, and a digit string too long for a long fails
                // toLongOrNull and counts as a mismatch. Example: a request for 100-199 of 1000
                // with the header bytes 100-199/1000 passes this step.
                if (rangeStart == null || rangeStart.longValue() != offset || rangeEnd == null || rangeEnd.longValue() != last || rangeTotal == null || rangeTotal.longValue() != total) {
                    return "a 206 with Content-Range " + headerCaseInsensitive + " for bytes " + offset + "-" + last + " of " + total;
                }
                kotlin.Pair contentLengthOf = contentLengthOf(response);
                boolean booleanValue = ((Boolean) contentLengthOf.getFirst()).booleanValue();
                Long length = (Long) contentLengthOf.getSecond();
                // A missing Content-Length is accepted; a present one must equal last - offset +
                // 1, which is 100 for bytes 100-199, and an unparseable one fails.
                if (booleanValue) {
                    long expected = (last - offset) + 1;
                    if (length == null || length.longValue() != expected) {
                        return "a 206 with Content-Length " + response.getHeader("content-length") + " for the " + expected + " bytes " + offset + "-" + last;
                    }
                }
                return null;
            }
        }
        // Reached when Content-Range is absent or does not match the pattern; an absent header
        // shows as null in the text.
        return "a 206 with Content-Range " + headerCaseInsensitive + " for bytes " + offset + "-" + last + " of " + total;
    }

    /**
     * The strong ETag of the response, or null when it is missing, empty or weak.
     */
    public static String parseEtag(HttpResponse response) {
        String etag = response.getHeader("etag");
        if (etag != null) {
            String trimmed = kotlin.text.StringsKt.trim(etag).toString();
            // The W/ prefix is compared case-sensitively, and the value is returned with its
            // quotes.
            if (trimmed != null && trimmed.length() > 0 && !kotlin.text.StringsKt.startsWith(trimmed, "W/", false)) {
                return trimmed;
            }
        }
        return null;
    }

    public static String checkFullLength(HttpResponse response, long fileSize) {
        kotlin.Pair contentLengthOf = contentLengthOf(response);
        boolean booleanValue = ((Boolean) contentLengthOf.getFirst()).booleanValue();
        Long length = (Long) contentLengthOf.getSecond();
        // A 200 without Content-Length passes; one whose header is present but unparseable fails
        // like a wrong size.
        if (booleanValue && (length == null || length.longValue() != fileSize)) {
            return "a 200 with Content-Length " + response.getHeader("content-length") + " for a file of " + fileSize + " bytes";
        }
        return null;
    }
}
