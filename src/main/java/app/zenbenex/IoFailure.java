/*
 * IOException that carries a message and a cause, both passed straight to IOException.
 */
package app.zenbenex;

import java.io.IOException;

public final class IoFailure extends IOException {
    public IoFailure(String param1String, Throwable param1Throwable) {
        super(param1String, param1Throwable);
    }
}
