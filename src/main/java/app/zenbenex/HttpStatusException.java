package app.zenbenex;

import java.io.IOException;

/** The cause of a failed download that the server answered with an HTTP status. */
public class HttpStatusException extends IOException {
    public final int status;

    public HttpStatusException(int status) {
        super("HTTP " + status);
        this.status = status;
    }
}
