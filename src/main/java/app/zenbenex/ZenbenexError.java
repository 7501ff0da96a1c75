package app.zenbenex;

import app.cloud.ErrorCause;
import app.support.ContextFactory;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An error with a canonical code.
 *
 * <p>The message and the description are formatted from the catalogue
 * template found for the code and parameters; the message falls back to the
 * code and the description to an empty string.</p>
 */
public class ZenbenexError extends Exception {
    /** Codes about the host app's access and authorization. */
    public static final Set MISUSE_CODES = kotlin.collections.ArraysKt.toSet(new String[]{"developer_not_approved", "not_a_member",
            "key_type_mismatch", "origin_not_allowed", "app_not_allowed", "app_blocked", "environment_mismatch",
            "app_owned_elsewhere", "unauthorized"});

    public final String code;
    public final String description;
    public final kotlin.Lazy lazyDetails;
    public final AtomicBoolean reported;

    public volatile String cachedMessage;
    public volatile ErrorCause cachedDetails;

    /**
     * The catalogue is looked up twice, because the message must be computed inside the super call
     * before any field can be set.
     */
    public ZenbenexError(String code, Map params, Throwable cause) {
        super(messageFor(code, params), cause);
        this.code = code;
        ErrorTemplate template = ErrorCatalogue.findError(code, params);
        String description = null;
        if (template != null) {
            description = ErrorCatalogue.formatMessage(template.descriptionTemplate, params);
        }
        // The description is empty when no template is found or formatting yields null.
        this.description = description != null ? description : "";
        this.lazyDetails = kotlin.LazyKt.lazy(new ContextFactory(10, this));
        this.reported = new AtomicBoolean(false);
    }

    /**
     * The public error for any failure: an error of this family as it is, the error a core probe
     * carries, a core failure as its public exception, and anything else as engine_failed.
     */
    public static ZenbenexError from(Throwable t) {
        if (t instanceof ZenbenexError) {
            return (ZenbenexError) t;
        }
        if (t instanceof ai.quaroren.tajweedformer.core.ProbeException) {
            return ((ai.quaroren.tajweedformer.core.ProbeException) t).cause;
        }
        if (t instanceof ai.quaroren.tajweedformer.core.CoreException) {
            return ((ai.quaroren.tajweedformer.core.CoreException) t).toPublicException();
        }
        return new EngineFailedException(String.valueOf(t), null);
    }

    /**
     * The public error for an error code the API answered with, or null when there is no code:
     * split as access failures are (app.cloud.AccessErrors), naming the app's bundle id. The
     * detail text is not part of the public error.
     */
    public static DetailedException fromErrorCode(String code, String detail, String bundleId) {
        if (code == null) {
            return null;
        }
        return app.cloud.AccessErrors.forFailure(code, bundleId);
    }

    /**
     * The public error for the cloud's config status, or null when the config was accepted or the
     * status is a network state (offline, network_not_permitted) that the caller maps itself: a
     * config whose signature failed is signature_invalid, any other status is split as access
     * failures are, naming the app's bundle id.
     */
    public static DetailedException fromConfigStatus(String status, String licenseId, String bundleId, boolean fromConfig) {
        if (status == null || status.equals("offline") || status.equals("network_not_permitted")) {
            return null;
        }
        if (status.equals("signature_invalid")) {
            return new ErrorResponseException("signature_invalid", null, null, 6);
        }
        return app.cloud.AccessErrors.forFailure(status, bundleId);
    }

    private static String messageFor(String code, Map params) {
        ErrorTemplate template = ErrorCatalogue.findError(code, params);
        String message = null;
        if (template != null) {
            message = ErrorCatalogue.formatMessage(template.messageTemplate, params);
        }
        // Without a template, the message is the code itself.
        return message != null ? message : code;
    }

    @Override
    public final String getMessage() {
        // The stored message falls back to the code, but this still returns null when the code is
        // null.
        String message = super.getMessage();
        return message != null ? message : this.code;
    }

    @Override
    public final String toString() {
        String message = getMessage();
        return "ZenbenexError(" + this.code + "): " + message;
    }
}
