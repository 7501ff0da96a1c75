/*
 * Carries a negative status code and a detail number from the native core, with a message built
 * from the operation name, the status name for the code and a detail suffix. CoreSession throws it
 * when a core call fails or when the session is already closed. The two conversion methods turn it
 * into a public SDK exception. toModelOpenError handles the codes specific to opening a model and
 * defers to toPublicException for the rest, and both choose the target type from code, and for
 * some codes also from detail.
 */
package ai.quaroren.tajweedformer.core;

import app.cloud.ErrorCause;
import app.zenbenex.ChecksumMismatchException;
import app.zenbenex.DetailedException;
import app.zenbenex.DownloadFailedException;
import app.zenbenex.EngineFailedException;
import app.zenbenex.ErrorResponseException;
import app.zenbenex.InvalidModelError;
import app.zenbenex.NeedsConnectionException;
import app.zenbenex.StorageFailedException;
import diagnostics.Diagnostics;
import kotlin.Pair;
import unnamed.Helpers;

public final class CoreException extends RuntimeException {

    /**
     * Negative status from the core, or -100 when CoreSession refuses a call because it is closed
     * or its handle is zero; both conversion switches branch on it.
     */
    public final int code;
    /**
     * Comes from CoreNative.detail or from a native outcome array. Zero adds no numeric suffix to
     * the message, and the value picks the exception subtype for codes -7, -6 and -4.
     */
    public final int detail;

    public CoreException(String op, int code, int detail) {
        super(messageOf(op, code, detail));
        this.code = code;
        this.detail = detail;
    }

    private static String messageOf(String op, int code, int detail) {
        // Reading this field makes sure CoreSession's static tables are initialised.
        Object manifestKeys = CoreSession.manifestKeys;
        String statusMessage = app.tensor.TensorOps.statusName(code);
        String keyName = util.Helpers.statusDetail(code, detail);
        // The suffix is the detail's name from statusDetail, in parentheses. If there is no name,
        // a non-zero detail is shown as a number and zero adds nothing, so with no name and detail
        // 0 the message is just op, ": " and the status name.
        String name;
        if (keyName == null || (name = Helpers.concatThree(" (", keyName, ")")) == null) {
            name = (detail != 0) ? Helpers.formatInt(detail, " (detail ", ")") : "";
        }
        return op + ": " + statusMessage + name;
    }

    /**
     * Returning this without filling in skips stack capture, so these exceptions are cheap to
     * create but carry no stack trace.
     */
    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }

    /**
     * Codes -11, -8, -2 and -1 become an EngineFailedException that keeps this exception as its
     * cause and carries an ErrorCause tagged "model_open", whose area and reason come from the
     * pair. Any other code gets the result of toPublicException, so -9 still becomes
     * NeedsConnectionException.
     */
    public final DetailedException toModelOpenError() {
        Pair category = null;

        switch (this.code) {
            case -11:
                category = new Pair("engine", "busy");
                break;

            case -8:
                category = new Pair("engine", "engine");
                break;

            case -2:
                category = new Pair("memory", "nomem");
                break;

            case -1:
                category = new Pair("engine", "arg");
                break;

            default:
                break;
        }
        Pair pair = category;
        if (pair == null) {
            return toPublicException();
        }
        Object op = pair.getFirst();
        Object str = pair.getSecond();
        String message = getMessage();
        String op3 = (String) str;
        DetailedException sessionOpenCause = new EngineFailedException(message != null ? message : "", this);
        Diagnostics.attachCause(sessionOpenCause, new ErrorCause("model_open", (String) op, null, "ai.quaroren.tajweedformer.core.CoreException", op3, null, null, 228));
        return sessionOpenCause;
    }

    /**
     * Maps code, and for three codes also detail, to a public exception, using an empty message
     * when getMessage is null. For example, -6 with detail 8 yields NeedsConnectionException,
     * while -6 with detail 5 yields a DownloadFailedException tagged "lease".
     */
    public final DetailedException toPublicException() {
        String prefixed;

        switch (this.code) {
            case -10:
                // Storage failures name the store that failed: the install key store here, the
                // model's files for -3. This exception is not kept as the cause.
                prefixed = Helpers.concat("the install key store: ", getMessage());
                return new StorageFailedException(prefixed, null);

            case -9:
                return new NeedsConnectionException(this);

            // Unlike in toModelOpenError, these two codes get no cause and no ErrorCause here.
            case -8:
            case -2:
                String engineMessage = getMessage();
                return new EngineFailedException(engineMessage != null ? engineMessage : "", null);

            case -7:
                // Only detail 15 is a checksum mismatch; every other detail under -7 is an invalid
                // model.
                if (this.detail != 15) {
                    String modelMessage = getMessage();
                    return new InvalidModelError(modelMessage != null ? modelMessage : "");
                }
                String checksumMessage = getMessage();
                return new ChecksumMismatchException(checksumMessage != null ? checksumMessage : "");

            case -6:
                if (this.detail != 8) {
                    String downloadMessage = getMessage();
                    return new DownloadFailedException("lease", downloadMessage != null ? downloadMessage : "", null);
                }
                return new NeedsConnectionException(this);

            case -5:
                return new NeedsConnectionException(this);

            case -4:
                // Only detail 3 becomes the "signature_invalid" error response; other details
                // under -4 are an invalid model.
                if (this.detail != 3) {
                    String formatMessage = getMessage();
                    return new InvalidModelError(formatMessage != null ? formatMessage : "");
                }
                this.getMessage();
                return new ErrorResponseException("signature_invalid", null, null, 6);

            case -3:
                prefixed = Helpers.concat("the model's files: ", getMessage());
                return new StorageFailedException(prefixed, null);

            default:
                String defaultMessage = getMessage();
                return new EngineFailedException(defaultMessage != null ? defaultMessage : "", null);
        }
    }
}
