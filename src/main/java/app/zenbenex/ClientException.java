package app.zenbenex;

import java.util.Map;

/**
 * A DownloadFailure that only passes its four arguments on and adds no state.
 */
public final class ClientException extends DetailedException {
    public ClientException(String str, Map map, Throwable th, int i) {
        super(str, map, th, i);
    }
}
