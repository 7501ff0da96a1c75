package app.zenbenex;

public final class AudioFormatException extends DetailedException {
    /**
     * Reported with code "invalid_argument" and the detail "unsupported audio format, " followed
     * by why.
     */
    public AudioFormatException(final String why) {
        super("invalid_argument", sc.w_2.J(new rc.f_2("detail", detailOf(why))), null, 4);
    }

    private static String detailOf(final String why) {
        gd.j_2.e(why, "why");
        return "unsupported audio format, ".concat(why);
    }
}
