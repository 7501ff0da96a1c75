// PRIVATE local stand-in (validation tree only): the members of the real SupportUtils.kt that the
// download path calls, reduced to their plain work (no holds, no host timing).
package app.support2;
import app.util.AppUtils; import app.zenbenex.*; import java.io.IOException; import java.util.*;
public final class SupportUtils {
    public static String classifyRequestKind(String modelName) {
        return modelName.equals("manifest.json") || modelName.endsWith("/manifest.json") ? "manifest" : "download";
    }
    public static String toHexString(byte[] bytes) { StringBuilder b = new StringBuilder(); for (byte x : bytes) b.append(String.format("%02x", x)); return b.toString(); }
    public static void reportDownloadError(DownloadFailedException u2, String modelName, String why, Throwable cause) {
        String kind = classifyRequestKind(modelName);
        if (why.equals("cancelled")) { AppUtils.setFailure(u2, kind, "aborted", null, null, 0); return; }
        if (!(cause instanceof IoFailure) && !why.startsWith("cannot write") && !why.startsWith("cannot keep")) {
            if (cause instanceof IOException) AppUtils.setFailure(u2, kind, "network", null, null, 0);
            return;
        }
        AppUtils.setFailure(u2, kind, "storage", null, null, 0);
    }
    public static HttpResponse fetchWithRetry(TaskLoader transport, String url, String modelName, Map headers, CacheStore cache,
            Set successCodes, ListenerRegistry listener, EventBuilder counter) throws DownloadFailedException {
        HttpResponse response;
        try {
            response = transport.load(url, new HashMap(headers), listener);
        } catch (Exception e) {
            DownloadFailedException failure = new DownloadFailedException(modelName, "network: " + e.getMessage(), e);
            AppUtils.setFailure(failure, classifyRequestKind(modelName), "network", null, null, 0);
            throw failure;
        }
        int code = response.statusCode;
        if (successCodes.contains(code)) return response;
        response.close();
        if (code >= 200 && code < 300) throw ResponseChecksKt.invalidAnswer(modelName, "HTTP " + code, code);
        DownloadFailedException failure = new DownloadFailedException(modelName, "HTTP " + code, code >= 500 ? new HttpStatusException(code) : null);
        AppUtils.setFailure(failure, classifyRequestKind(modelName), code >= 300 && code < 400 ? "redirect" : "http", code, null, 0);
        throw failure;
    }
}
