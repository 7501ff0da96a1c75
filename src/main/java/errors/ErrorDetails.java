package errors;

import app.cloud.ErrorCause;
import app.cloud.ErrorClassifier;
import app.zenbenex.ZenbenexError;

/** The failure detail an error is reported with. */
public final class ErrorDetails {
    private ErrorDetails() {
    }

    /** The cause recorded on the error, else one naming its code as the reason at the runtime stage. */
    public static ErrorCause describe(ZenbenexError error) {
        ErrorCause recorded = error.cachedDetails;
        if (recorded != null) {
            return recorded;
        }
        return new ErrorCause("runtime", error.code, null, ErrorClassifier.exceptionName(error), null, null, null, (Boolean) null);
    }
}
