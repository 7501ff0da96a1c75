// PRIVATE local stand-in (validation tree only)
package app.cloud;
public final class ErrorClassifier {
    public static String exceptionName(Throwable e) { return e.getClass().getName(); }
    public static String surfaceFor(String stage, String reason) { return stage.equals("download") || stage.equals("manifest") ? "models" : null; }
    public static String errorCategory(String reason) { return reason; }
    public static boolean isTimeout(Throwable e) { return e instanceof java.net.SocketTimeoutException; }
    public static boolean isQuotaError(Throwable e) { return e instanceof java.io.IOException && String.valueOf(e.getMessage()).contains("ENOSPC"); }
    public static String describe(Throwable e) { return String.valueOf(e.getMessage()); }
}
