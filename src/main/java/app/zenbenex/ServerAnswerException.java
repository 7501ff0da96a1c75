/*
 * Passes error type, associated data, cause and an int straight to DetailedException, adding
 * nothing.
 */
package app.zenbenex;

import java.util.Map;

public final class ServerAnswerException extends DetailedException {
    public ServerAnswerException(String errorType, Map associatedData, Throwable cause, int i) {
        super(errorType, associatedData, cause, i);
    }
}
