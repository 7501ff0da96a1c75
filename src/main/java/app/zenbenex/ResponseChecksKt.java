package app.zenbenex;

import java.util.regex.Matcher;
import requests.RequestKinds;
import app.support2.SupportUtils;
import unnamed.Helpers;

/**
 * Checks HTTP download responses against what was requested.
 */
public final class ResponseChecksKt {

    /**
     * Accepts only the full form "bytes start-end/total"; a "*" total or an unsatisfied-range
     * answer does not match and counts as a mismatch.
     */
    public static final pd.n_2 BYTES_RANGE_PATTERN = new pd.n_2("^bytes\\s+(\\d+)-(\\d+)/(\\d+)$");

    public static DownloadFailedException invalidAnswer(String url, String what, Integer status) {
        gd.j_2.e(what, "what");
        DownloadFailedException invalidAnswer = new DownloadFailedException(url, Helpers.concatThreeStrings("the server's answer is not the file (", what, "); nothing on the device was changed"), new QuietException(what));
        SupportUtils.setFailure$default(invalidAnswer, RequestKinds.classifyRequestKind(url), "invalid_answer", status, null, 24);
        return invalidAnswer;
    }

    /**
     * Pair of whether a Content-Length header is present and its parsed value, or null.
     */
    public static rc.f_2 contentLengthOf(HttpResponse response) {
        String headerCaseInsensitive = response.getHeader("content-length");
        if (headerCaseInsensitive != null) {
            String trimmed = pd.p_2.n0(headerCaseInsensitive).toString();
            if (trimmed != null) {
                return new rc.f_2(true, pd.x_2.G(trimmed));
            }
        }
        return new rc.f_2(false, null);
    }

    /**
     * Describes how a 206 answer differs from the requested range, or returns null when it matches.
     */
    public static String checkPartialRange(HttpResponse response, long offset, long last, long total) {
        String headerCaseInsensitive = response.getHeader("content-range");
        if (headerCaseInsensitive != null) {
            headerCaseInsensitive = pd.p_2.n0(headerCaseInsensitive).toString();
        } else {
            headerCaseInsensitive = null;
        }
        // A missing Content-Range header also falls through to the mismatch message, printed with
        // null.
        if (headerCaseInsensitive != null) {
            pd.n_2 regex = BYTES_RANGE_PATTERN;
            regex.getClass();
            Matcher matcher = regex.s.matcher(headerCaseInsensitive);
            gd.j_2.d(matcher, "matcher(...)");
            pd.l_2 match = od.h_2.a(matcher, 0, headerCaseInsensitive);
            if (match != null) {
                Long rangeStart = pd.x_2.G((String) ((pd.j_2) match.a()).get(1));
                Long rangeEnd = pd.x_2.G((String) ((pd.j_2) match.a()).get(2));
                Long rangeTotal = pd.x_2.G((String) ((pd.j_2) match.a()).get(3));
                // All three numbers must equal the request exactly, e.g. bytes 1000-1999/5000 for
                // offset 1000, last 1999, total 5000.
                if (rangeStart == null || rangeStart.longValue() != offset || rangeEnd == null || rangeEnd.longValue() != last || rangeTotal == null || rangeTotal.longValue() != total) {
                    return "a 206 with Content-Range " + headerCaseInsensitive + " for bytes " + offset + "-" + last + " of " + total;
                }
                rc.f_2 contentLengthOf = contentLengthOf(response);
                boolean booleanValue = ((Boolean) contentLengthOf.s).booleanValue();
                Long length = (Long) contentLengthOf.t;
                // Content-Length is optional here, but when present it must equal last - offset +
                // 1, e.g. 1000 for bytes 1000-1999; a header that did not parse fails.
                if (booleanValue) {
                    long expected = (last - offset) + 1;
                    if (length == null || length.longValue() != expected) {
                        return "a 206 with Content-Length " + response.getHeader("content-length") + " for the " + expected + " bytes " + offset + "-" + last;
                    }
                }
                return null;
            }
        }
        return "a 206 with Content-Range " + headerCaseInsensitive + " for bytes " + offset + "-" + last + " of " + total;
    }

    /**
     * The strong ETag of the response, or null when it is missing, empty or weak.
     */
    public static String parseEtag(HttpResponse response) {
        String etag = response.getHeader("etag");
        if (etag != null) {
            String trimmed = pd.p_2.n0(etag).toString();
            // A "W/" tag is weak and does not promise byte-identical content, so it counts as
            // absent.
            if (trimmed != null && trimmed.length() > 0 && !pd.y_2.N(trimmed, "W/")) {
                return trimmed;
            }
        }
        return null;
    }

    public static String checkFullLength(HttpResponse response, long fileSize) {
        rc.f_2 contentLengthOf = contentLengthOf(response);
        boolean booleanValue = ((Boolean) contentLengthOf.s).booleanValue();
        Long length = (Long) contentLengthOf.t;
        // A missing Content-Length passes; a present one must equal fileSize, and one that did not
        // parse fails.
        if (booleanValue && (length == null || length.longValue() != fileSize)) {
            return "a 200 with Content-Length " + response.getHeader("content-length") + " for a file of " + fileSize + " bytes";
        }
        return null;
    }
}
