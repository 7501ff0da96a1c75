// Stand-in for the geolocator plugin's ErrorCodes (an enum unboxed to its ordinal by R8), under the name its callers
// use: c = toString (the error code), b = toDescription.
package app.settings;

public final class m_2 {
    private static final String[] CODES = {"ACTIVITY_MISSING", "ERROR_WHILE_ACQUIRING_POSITION",
            "LOCATION_SERVICES_DISABLED", "PERMISSION_DEFINITIONS_NOT_FOUND", "PERMISSION_DENIED",
            "PERMISSION_REQUEST_IN_PROGRESS"};

    private m_2() {
    }

    public static String c(int error) {
        return error >= 0 && error < CODES.length ? CODES[error] : "UNKNOWN";
    }

    public static String b(int error) {
        return "Location error " + c(error) + ".";
    }
}
