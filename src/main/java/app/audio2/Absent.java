package app.audio2;



/** Storage op found nothing. */
public final class Absent extends ReadResult {
    /**
     * One shared instance; the type carries no data.
     */
    public static final Absent INSTANCE = new Absent();
}
