/*
 * Turns failures into short string labels for reporting. mapFailure takes a stage and reason, plus
 * the config outcome and server code, and picks a user-facing outcome; surfaceFor and
 * errorCategory group the same inputs more coarsely. The Throwable helpers walk at most eight
 * levels of a cause chain to detect timeouts, full disks, errno values and exception names. The
 * HTTP helpers turn status codes and server error codes into reasons, and endpointStage maps
 * request paths to the stage names the other methods expect. Everything is static and stateless
 * apart from fixed patterns and sets, so calls need no particular order.
 */
package app.cloud;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.Set;

public abstract class ErrorClassifier {

    /**
     * Whitelist patterns used with matchPattern so only short, plain-character values reach
     * reports; for example, a class name may have at most 48 characters.
     */
    public static final kotlin.text.Regex stageNamePattern = new kotlin.text.Regex("^[a-z][a-z0-9_]{0,31}$");
    public static final kotlin.text.Regex classNamePattern = new kotlin.text.Regex("^[A-Za-z][A-Za-z0-9_.:$-]{0,47}$");
    public static final kotlin.text.Regex sha1Pattern = new kotlin.text.Regex("^[0-9a-f]{40}$");
    public static final kotlin.text.Regex versionPattern = new kotlin.text.Regex("^[0-9A-Za-z][0-9A-Za-z.+-]{0,31}$");

    /**
     * Fixed vocabularies for report fields; membership tests on them decide the branches in
     * mapFailure and surfaceFor.
     */
    public static final Set<String> abiSet = kotlin.collections.ArraysKt.toSet(new String[]{"arm64-v8a", "armeabi-v7a", "x86_64", "x86", "arm64", "x86_64_mac"});
    public static final Set<String> threadBucketSet = kotlin.collections.ArraysKt.toSet(new String[]{"lt2", "2_4", "4_8", "8_16", "ge16"});
    public static final Set<String> surfaceSet = kotlin.collections.ArraysKt.toSet(new String[]{"api", "models", "web_frame"});
    public static final Set<String> quotaStageSet = kotlin.collections.ArraysKt.toSet(new String[]{"storage", "quota"});
    public static final Set<String> clientErrorReasons = kotlin.collections.ArraysKt.toSet(new String[]{"invalid_argument", "client_exists", "session_open", "session_closed", "cancelled"});
    public static final Set<String> keyErrorReasons = kotlin.collections.ArraysKt.toSet(new String[]{"key_revoked", "key_unknown"});
    public static final kotlin.text.Regex codePattern = new kotlin.text.Regex("^[A-Za-z0-9_.:-]{1,32}$");
    public static final kotlin.text.Regex codeListPattern = new kotlin.text.Regex("^[A-Za-z0-9_.,-]{1,32}$");
    public static final Set<String> unsupportedReasons = kotlin.collections.ArraysKt.toSet(new String[]{"unsupported", "attestation_failed", "integrity_failed", "turnstile"});

    static {
        kotlin.collections.CollectionsKt.listOf(new String[]{"config", "register", "attest", "lease", "manifest", "download", "verify", "storage", "runtime", "model_open", "accelerator", "audio", "session", "sharing", "events"});
    }

    /**
     * Checks run in a fixed order and the first match wins, so moving a branch changes results.
     * For example, stage "lease", reason "stopped" and serverCode "key_revoked" give
     * "invalid_key", while the same stage with reason "grace" gives "none".
     */
    public static String mapFailure(String stage, String reason, String configResult, String serverCode) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");

        // A failover reason never reports a failure, whatever the stage.
        if (reason.equals("failover")) {
            return "none";
        }

        // For attest, a completed config or an unsupported-environment reason suppresses the
        // report; configResult is only read here when the stage is attest.
        if (stage.equals("attest") && (configResult.equals("complete")
                || unsupportedReasons.contains(reason))) {
            return "none";
        }

        // Stages handled here always return from the switch; every other stage, including lease,
        // falls through to the checks below.
        switch (stage) {
            case "storage": {
                String mapped = (String) kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("quota", "storage_full"),
                        new kotlin.Pair("read", "storage_failed"),
                        new kotlin.Pair("write", "storage_failed"),
                        new kotlin.Pair("corrupt", "storage_failed")
                ).get(reason);
                return mapped != null ? mapped : "none";
            }
            case "events":
                return "none";
            case "verify": {
                String mapped = (String) kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("hash", "checksum_mismatch"),
                        new kotlin.Pair("signature", "signature_invalid"),
                        new kotlin.Pair("missing", "model_missing"),
                        new kotlin.Pair("invalid", "model_invalid"),
                        new kotlin.Pair("incompatible", "model_incompatible")
                ).get(reason);
                return mapped != null ? mapped : "none";
            }
            case "audio": {
                String mapped = (String) kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("permission_denied", "microphone_denied"),
                        new kotlin.Pair("interrupted", "interrupted")
                ).get(reason);
                // Unlike the other mapped stages, an unknown audio reason falls back to
                // microphone_unavailable rather than none.
                return mapped != null ? mapped : "microphone_unavailable";
            }
            // Only reason "unavailable" means the runtime is unsupported; any other accelerator
            // reason is reported as an engine failure.
            case "accelerator":
                if (!reason.equals("unavailable")) {
                    return "engine_failed";
                }
                return "runtime_unsupported";
            case "runtime":
                switch (reason) {
                    case "wasm_unsupported":
                    case "threads":
                    case "simd":
                    case "webcrypto":
                    case "ed25519":
                    case "native_library":
                        return "runtime_unsupported";
                    case "worker":
                        return "none";
                    default:
                        return "engine_failed";
                }
            case "session":
                return "engine_failed";
            case "sharing":
                return "none";
            case "model_open": {
                String mapped = (String) kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("incompatible", "model_incompatible"),
                        new kotlin.Pair("invalid", "model_invalid"),
                        new kotlin.Pair("decrypt", "model_invalid"),
                        new kotlin.Pair("missing", "model_missing")
                ).get(reason);
                return mapped != null ? mapped : "engine_failed";
            }
        }

        // Lease has its own mapping and always returns here, so the generic refused and network
        // rules below never apply to it.
        if (stage.equals("lease")) {
            if (reason.equals("grace")) {
                return "none";
            } else if (reason.equals("stopped")) {
                // A stopped lease is a key problem only when the server code is key_revoked or
                // key_unknown; any other code is a server rejection.
                return kotlin.collections.CollectionsKt.contains(keyErrorReasons, serverCode) ? "invalid_key" : "server_rejected";
            } else if (reason.equals("refused")) {
                return kotlin.jvm.internal.Intrinsics.areEqual(serverCode, "sdk_too_old") ? "sdk_too_old" : "server_rejected";
            } else {
                boolean offline = reason.equals("network") || reason.equals("expired");
                if (offline) {
                    return "needs_connection";
                } else {
                    boolean invalid = unsupportedReasons.contains(reason) || reason.equals("invalid");
                    return invalid ? "server_rejected" : "download_failed";
                }
            }
        }

        // Outside lease, a refused request with a key-related server code (key_revoked,
        // key_unknown, invalid_key or unauthorized) is reported as an invalid key.
        if (reason.equals("refused")) {
            if (kotlin.collections.CollectionsKt.contains(keyErrorReasons, serverCode) || kotlin.jvm.internal.Intrinsics.areEqual(serverCode, "invalid_key")
                    || kotlin.jvm.internal.Intrinsics.areEqual(serverCode, "unauthorized")) {
                return "invalid_key";
            }
            return kotlin.jvm.internal.Intrinsics.areEqual(serverCode, "sdk_too_old") ? "sdk_too_old" : "server_rejected";
        }

        // Groups as (complete and early stage) or register, so register is always suppressed.
        // configResult must be non-null from here on, since equals is called on it.
        if (configResult.equals("complete")
                && kotlin.collections.ArraysKt.toSet(new String[]{"config", "register", "attest", "manifest"}).contains(stage)
                || stage.equals("register")) {
            return "none";
        }
        // A network failure before any config result means the user must connect; after that, it
        // is treated as a download failure.
        if (reason.equals("network")) {
            return configResult.equals("none") ? "needs_connection" : "download_failed";
        }
        if (stage.equals("config") && reason.equals("unavailable")) {
            return "model_unavailable";
        }
        if (stage.equals("manifest")
                && kotlin.collections.ArraysKt.toSet(new String[]{"signature", "parse", "incompatible"}).contains(reason)) {
            Object mapped = kotlin.collections.MapsKt.mapOf(
                    new kotlin.Pair("signature", "signature_invalid"),
                    new kotlin.Pair("parse", "model_invalid"),
                    new kotlin.Pair("incompatible", "model_incompatible")
            ).get(reason);
            // The set test above guarantees that every reason reaching this line has an entry, so
            // the lookup never yields null.
            kotlin.jvm.internal.Intrinsics.checkNotNull(mapped);
            return (String) mapped;
        }
        if (stage.equals("download")) {
            if (reason.equals("hash")) {
                return "checksum_mismatch";
            }
            if (reason.equals("signature")) {
                return "signature_invalid";
            }
            if (reason.equals("quota")) {
                return "storage_full";
            }
            if (reason.equals("storage")) {
                return "storage_failed";
            }
        }
        // Fallback for every remaining combination, for example stage download with reason network
        // after config, or an unlisted reason.
        return "download_failed";
    }

    /**
     * Returns the value unchanged only on a full match; null input or any mismatch gives null.
     */
    public static String matchPattern(String value, kotlin.text.Regex rx) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rx, "rx");
        return value != null && rx.matches(value) ? value : null;
    }

    /**
     * Maps a stage to the surface it ran on; reason may be null.
     */
    public static String surfaceFor(String stage, String reason) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");

        // Storage and quota failures are not attributed to a surface
        if (kotlin.collections.CollectionsKt.contains(quotaStageSet, reason)) {
            return null;
        }

        // For example, stage lease with reason network gives api, while download with reason quota
        // was already turned into null above.
        switch (stage) {
            default:
                return null;
            case "attest":
            case "config":
            case "events":
            case "lease":
            case "register":
                return "api";
            case "download":
            case "manifest":
                return "models";
        }

    }

    /**
     * Both arguments must be ISO dates such as 2020-01-01; the result is negative when isoTo is
     * earlier, and malformed input throws DateTimeParseException.
     */
    public static long daysBetween(String isoFrom, String isoTo) {
        LocalDate from = LocalDate.parse(isoFrom);
        LocalDate to = LocalDate.parse(isoTo);
        return ChronoUnit.DAYS.between(from, to);
    }

    public static boolean isTimeout(Throwable e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");

        // Walks at most 8 levels of the cause chain
        Iterator iterator = kotlin.sequences.SequencesKt.take(kotlin.sequences.SequencesKt.generateSequence(e, t -> ((Throwable) t).getCause()), 8).iterator();
        while (iterator.hasNext()) {
            Throwable cause = (Throwable) iterator.next();
            // HttpTimeoutException is matched by exact class name, so only that class itself
            // counts, not its subclasses.
            boolean timeout = (cause instanceof SocketTimeoutException) ||
                    (cause.getClass().getName().equals("java.net.http.HttpTimeoutException"));
            if (timeout) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDiskFull(Throwable e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");

        Iterator iterator = kotlin.sequences.SequencesKt.take(kotlin.sequences.SequencesKt.generateSequence(e, t -> ((Throwable) t).getCause()), 8).iterator();
        while (iterator.hasNext()) {
            Throwable cause = (Throwable) iterator.next();
            // errno 28 is ENOSPC
            Integer errno = errnoOf(cause);
            boolean diskFull = errno != null && errno.intValue() == 28;
            // The message test runs only for IOException causes and ignores case.
            if (!diskFull && cause instanceof IOException) {
                String message = cause.getMessage();
                diskFull = message != null && kotlin.text.StringsKt.contains(message, "No space left", true);
            }
            if (diskFull) {
                return true;
            }
        }

        return false;
    }

    public static Integer errnoOf(Throwable t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");

        // Matches by class name, so the check needs no compile-time link to the Android class; any
        // reflection failure gives null.
        if (!t.getClass().getName().equals("android.system.ErrnoException")) {
            return null;
        } else {
            try {
                return t.getClass().getField("errno").getInt(t);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Returns the first errno found in the chain as a decimal string, or null if no cause carries
     * one.
     */
    public static String errnoCodeOf(Throwable e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");

        Integer errno = null;

        Iterator iterator = kotlin.sequences.SequencesKt.take(kotlin.sequences.SequencesKt.generateSequence(e, t -> ((Throwable) t).getCause()), 8).iterator();
        while (iterator.hasNext()) {
            errno = errnoOf((Throwable) iterator.next());
            if (errno != null) {
                break;
            }
        }

        if (errno != null) {
            return errno.toString();
        }
        return null;
    }

    /**
     * Collapses a reason into a coarse category; any reason not listed, including rate limits
     * handled elsewhere, ends up as other only if missing from the http group.
     */
    public static String errorCategory(String reason) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");

        switch (reason) {
            default:
                return "other";
            case "storage":
            case "quota":
                return "storage";
            case "timeout":
            case "network":
                return "network";
            case "hash":
                return "hash_mismatch";
            case "signature":
                return "signature";
            case "rate_limited":
            case "refused":
            case "redirect":
            case "invalid_answer":
            case "http":
                return "http";
        }
    }

    /**
     * Produces a stable id for a stage, reason, code and detail combination, so equal inputs
     * always give the same fingerprint.
     */
    public static String errorFingerprint(String stage, String reason, String code, Integer detailCode)
            throws NoSuchAlgorithmException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A null detailCode is hashed as 0, so null and 0 yield the same fingerprint.
        int errPart = (Integer) (detailCode != null ? detailCode : 0);

        // For example, stage download, reason hash, code x and no detail hash the text
        // "error\ndownload\nhash\nx\n0".
        String input = "error\n" + stage + "\n" + reason + "\n" + code + "\n" + errPart;
        byte[] bytes = input.getBytes(kotlin.text.Charsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

        byte[] hash = digest.digest(bytes);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");

        // Lowercase hex, truncated to 32 characters
        String hex = kotlin.collections.ArraysKt.joinToString(hash, "", "", "", -1, "...", b -> String.format("%02x", b));
        // The SHA-256 digest has 32 bytes, or 64 hex characters, so keeping 32 characters keeps
        // the first 16 bytes.
        String fingerprint = hex.substring(0, 32);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fingerprint, "substring(...)");

        return fingerprint;
    }

    /**
     * Only 4xx statuses produce a reason; any other status returns null.
     */
    public static String httpErrorReason(ApiError a) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(a, "a");

        int code;
        if ((a.status) < 400 || (a.status) >= 500) {
            return null;
        } else {
            code = a.status;
        }

        boolean isAuthError = (code == 401) || (code == 403);
        // For 401 and 403, the user message is used instead of the code; either way it must fully
        // match codePattern, which allows 1 to 32 characters.
        String candidate = matchPattern(isAuthError ? a.userMessage() : a.code, codePattern);

        // Generic codes starting with http_ are dropped; for example, 404 with code not_found
        // gives not_found, but http_404 gives null.
        return (candidate == null || candidate.startsWith("http_")) ? null : candidate;
    }

    public static String exceptionName(Throwable e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");

        // Skips the SDK's own exception classes
        Iterator iterator = kotlin.sequences.SequencesKt.take(kotlin.sequences.SequencesKt.generateSequence(e, t -> ((Throwable) t).getCause()), 8).iterator();
        while (iterator.hasNext()) {
            Throwable cause = (Throwable) iterator.next();
            boolean matchesPrefix = cause.getClass().getName().startsWith("ai.quaroren.");
            if (!matchesPrefix) {
                String fullName = matchPattern(cause.getClass().getName(), classNamePattern);
                // Returns at the first cause outside that package: its full name if it fits
                // classNamePattern, else its simple name, else null, without checking deeper
                // causes.
                return fullName != null ? fullName : matchPattern(cause.getClass().getSimpleName(), classNamePattern);
            }
        }

        return null;
    }

    /**
     * The order matters: 429 is rate_limited and any 3xx is redirect before the 401/403 logic
     * runs.
     */
    public static String httpReason(int status, String errorCode, String transportSpecifics) {
        if (status == 429) {
            return "rate_limited";
        }
        if (status >= 300 && status < 400) {
            return "redirect";
        }

        // A 401 with invalid_token counts as a plain HTTP error unless the transport detail is a
        // code DownloadErrors recognizes.
        boolean isInvalidToken = status == 401
                && kotlin.jvm.internal.Intrinsics.areEqual(errorCode, "invalid_token")
                && !DownloadErrors.isKnownCode(transportSpecifics);

        // For example, 500 gives http; 403 with no transport detail and no error code gives http;
        // 403 with code key_revoked gives refused.
        if (isInvalidToken || status != 401 && status != 403
                || transportSpecifics == null && (errorCode == null || errorCode.startsWith("http_"))) {
            return "http";
        }

        return "refused";
    }

    public static String endpointStage(String url) {
        if (url != null) {
            // The query string is stripped before prefix matching, so /v1/config?x=1 gives config;
            // an unknown path or a null url gives null.
            String path = kotlin.text.StringsKt.substringBefore(url, '?', url);
            if (path.startsWith("/v1/config")) return "config";
            if (path.startsWith("/v1/register")) return "register";
            if (path.startsWith("/v1/attest")) return "attest";
            if (path.startsWith("/v1/model-key")) return "lease";
            if (path.startsWith("/v1/events")) return "events";
            if (path.startsWith("/v1/uploads") || path.startsWith("/v1/contributions")) return "sharing";
        }

        return null;
    }
}
