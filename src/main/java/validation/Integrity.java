package validation;

/** Checks on the paths a model manifest names. */
public final class Integrity {
    private Integrity() {
    }

    /** A relative path of plain segments: no leading slash, backslash, empty, "." or ".." segment. */
    public static boolean isSafePath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0) {
            return false;
        }
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
