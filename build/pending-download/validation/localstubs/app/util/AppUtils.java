// PRIVATE local stand-in (validation tree only): setFailure as in the real AppUtils
package app.util;
import app.cloud.ErrorCause; import app.cloud.ErrorClassifier; import app.zenbenex.ZenbenexError;
public final class AppUtils {
    public static void setFailure(ZenbenexError e, String kind, String reason, Integer statusCode, String detail, int mask) {
        if ((mask & 4) != 0) statusCode = null;
        if ((mask & 8) != 0) detail = null;
        if (e.cachedDetails == null) {
            if (statusCode != null && (100 > statusCode || statusCode >= 600)) statusCode = null;
            e.cachedDetails = new ErrorCause(kind, reason, statusCode, ErrorClassifier.exceptionName(e), detail, null, null, 192);
        }
    }
}
