package app.zenbenex;

public final class DownloadFailedException extends DownloadFailure {
    public final String modelName;

    public final String reason;

    public DownloadFailedException(String param1String1, String param1String2, Throwable param1Throwable) {
        // The detail reads "model (reason)" under the code download_failed; for example "base
        // (timeout)".
        super("download_failed", sc.w_2.J(new rc.f_2("detail", param1String1 + " (" + param1String2 + ')')), param1Throwable);
        gd.j_2.e(param1String2, "reason");
        this.modelName = param1String1;
        this.reason = param1String2;
    }
}
