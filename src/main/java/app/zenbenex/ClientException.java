package app.zenbenex;

import java.util.Map;

/**
 * A DownloadFailure that only passes its four arguments on and adds no state.
 */
public final class ClientException extends DetailedException {
    public ClientException(String str, Map map, Throwable th, int i) {
        super(str, map, th, i);
    }

    /** A client-state error with its code only (ModelClient's client_exists). */
    public ClientException(String code) {
        super(code, null, null, 6);
    }
}
