/*
 * Performs one request against a given origin and turns the outcome into a CallResult. The call
 * goes through the connection's inner TaskDispatcher with path, origin plus body, fields and
 * markText. Transport errors become network or timeout failures or an ApiException, and the HTTP
 * status selects a slow-down, refused, redirect or http result. A 2xx or 304 response is passed to
 * the event callback, and a WrappedException from that callback turns the success into a failure.
 */
package app.cloud;

import app.net.CallFailures;
import app.zenbenex.EventBuilder;
import app.zenbenex.VerificationIOException;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import java.io.IOException;
import java.util.LinkedHashMap;

/** Host transport bound to the target host and path. */
public final class FetchHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final MediaShareApiHandler connection;
    public final String path;
    public final String body;
    public final LinkedHashMap fields;
    public final byte[] markText;
    public final kotlin.jvm.functions.Function1 event;

    public FetchHandler(MediaShareApiHandler connection, String path, String body, LinkedHashMap fields, byte[] markText, kotlin.jvm.functions.Function1 event) {
        super(2);
        this.connection = connection;
        this.path = path;
        this.body = body;
        this.fields = fields;
        this.markText = markText;
        this.event = event;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            String from_cause;
            int statusCode;
            HttpResponse response;
            String str = (String) obj;
            String origin = (String) obj2;
            // The first argument is only null-checked; origin is placed in front of body to form
            // the second EventBuilder argument.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(origin, "origin");
            try {
                if (false) {
                    throw (IOException) null;
                }
                response = ((TaskDispatcher) this.connection.inner).fetch(new EventBuilder(this.path, origin + this.body, this.fields, this.markText, null, 32));
            } catch (IOException cause) {
                // A plain IOException, while the current CallbackHolder is absent or not
                // cancelled, is returned as a result rather than thrown, classified as timeout or
                // network by ErrorClassifier.
                if (!(cause instanceof VerificationIOException)) {
                    CallbackHolder holder = (CallbackHolder) CallbackHolder.CURRENT.get();
                    if (holder == null || !holder.cancelled) {
                        boolean isTimeout = ErrorClassifier.isTimeout(cause);
                        from_cause = isTimeout ? "timeout" : "network";
                        return CallFailures.create(null, cause, from_cause, null, null, false, 48);
                    }
                }
                // Verification errors, and errors after cancellation, escape as an ApiException
                // carrying path, body and the cause message, marked with reason api and as not a
                // network error; the outer catch rethrows it unchanged.
                ApiException apiException = new ApiException(null, this.path + " " + this.body + ": " + cause.getMessage(), cause, this.body);
                apiException.reason = "api";
                apiException.isNetwork = Boolean.FALSE;
                throw apiException;
            }
            MediaShareApiHandler owner = this.connection;
            kotlin.jvm.functions.Function1 next = this.event;
            owner.getClass();
            statusCode = response.statusCode;
            // 429 is checked first, so it never reaches the 4xx branch.
            if (statusCode == 429) {
                return new CallResult(ClaimOutcome.SLOW_DOWN, response, null, null, null, null, true);
            }
            // Only 2xx and 304 skip this block. 204 or 304 go to the callback, 301 is a redirect,
            // 404 depends on isRetryable, and 500 falls through to the http failure carrying the
            // body text.
            if ((200 > statusCode || statusCode >= 300) && statusCode != 304) {
                if (300 <= statusCode && statusCode < 400) {
                    return CallFailures.create(response, null, "redirect", statusCode, null, false, 48);
                } else if (!(400 <= statusCode && statusCode < 500) || !response.toApiException().isRetryable()) {
                    return CallFailures.create(response, null, "http", statusCode, response.bodyText(), false, 32);
                } else {
                    // A retryable 4xx gives REFUSED with the response kept.
                    return new CallResult(ClaimOutcome.REFUSED, response, null, null, null, null, true);
                }
            } else {
                CallResult result;
                try {
                    if (false) {
                        throw (WrappedException) null;
                    }
                    // A 304 whose callback returns normally is reported as TAKEN, the same as a
                    // 2xx.
                    next.invoke(response);
                    result = new CallResult(ClaimOutcome.TAKEN, response, null, null, null, null, true);
                } catch (WrappedException wrapped) {
                    // With a cause, the response is dropped and the exception becomes the failure.
                    // With no cause, such as the WrappedException thrown by ResultHandler's
                    // signature check, the response is kept and no throwable is passed.
                    Throwable inner = wrapped.cause;
                    if (inner != null) {
                        response = null;
                    }
                    Object failure = wrapped;
                    if (inner == null) {
                        failure = null;
                    }
                    if (statusCode == 304) {
                        from_cause = "http";
                    } else {
                        from_cause = "invalid_answer";
                    }
                    result = CallFailures.create(response, (Throwable) failure, from_cause, statusCode, null, false, 48);
                }
                return result;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
