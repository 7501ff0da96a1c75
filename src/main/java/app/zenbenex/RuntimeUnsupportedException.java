package app.zenbenex;

public final class RuntimeUnsupportedException extends DownloadFailure {
    public RuntimeUnsupportedException(String detail) {
        // The detail is checked inside the super arguments because nothing can run before the
        // super call.
        super("runtime_unsupported", sc.w_2.K(new rc.f_2[]{new rc.f_2("detail", requireDetail(detail)), new rc.f_2("minimum", Requirements.requirementText)}), null, 4);
    }

    // validates the argument before the superclass constructor runs
    private static String requireDetail(String detail) {
        gd.j_2.e(detail, "detail");
        return detail;
    }
}
