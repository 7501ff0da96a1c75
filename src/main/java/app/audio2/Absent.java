package app.audio2;

import app.util.AppUtils;

/** Storage op found nothing. */
public final class Absent extends AppUtils {
    /**
     * One shared instance; the type carries no data.
     */
    public static final Absent INSTANCE = new Absent();
}
