/*
 * Exception for a failed model download that keeps the model name and reason as fields and reports
 * them under the code "download_failed".
 */
package app.zenbenex;

public final class DownloadFailedException extends DetailedException {
    public final String modelName;

    public final String reason;

    public DownloadFailedException(String param1String1, String param1String2, Throwable param1Throwable) {
        // The detail entry is the name followed by the reason in parentheses, such as "m
        // (timeout)".
        super("download_failed", kotlin.collections.MapsKt.mapOf(new kotlin.Pair("detail", param1String1 + " (" + param1String2 + ')')), param1Throwable);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(param1String2, "reason");
        this.modelName = param1String1;
        this.reason = param1String2;
    }
}
