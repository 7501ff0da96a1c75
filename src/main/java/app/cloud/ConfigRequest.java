/*
 * Fetches the remote configuration for a CloudManager. When invoked with a token string, it builds
 * a query from the owner's retry bucket, the SDK and model versions and the app identity, then
 * sends a GET to /v1/config through the owner's pipeline. A stored etag becomes an if-none-match
 * header, so the server may answer 304 instead of a full body. Only 200 and 304 responses are
 * returned; any other status raises an ApiException, and checked exceptions escape unwrapped
 * through sneakyThrow.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.BranchLambda;
import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import java.net.URLEncoder;
import java.util.Map;

public final class ConfigRequest extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final ResultHandler listener;
    public final String modelVersion;
    public final CloudManager owner;
    /**
     * May be null; then an empty header map is sent and the request is not conditional.
     */
    public final String etag;

    public ConfigRequest(CloudManager owner, String etag, String modelVersion, ResultHandler listener) {
        // Declares the lambda's arity as one argument, matching Function1.
        super(1);
        this.owner = owner;
        this.etag = etag;
        this.modelVersion = modelVersion;
        this.listener = listener;
    }

    /**
     * The argument must be a non-null String and is used to build the TokenAuth for this request;
     * a null argument fails the not-null check with an exception.
     */
    @Override
    public final Object invoke(Object obj) {
        try {
            String str = (String) obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "it");

            MediaShareApiHandler pipeline = this.owner.pipeline;
            TokenAuth auth = new TokenAuth(str);
            CloudManager mgr = this.owner;
            int bucket = ((Number) mgr.retryHandler.getValue()).intValue();
            AppIdentity app = mgr.environment.identity;

            // Dereferences the pipeline, so a missing pipeline fails with a NullPointerException
            // before any request is built.
            pipeline.getClass();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(app, "app");

            // Every value is URL-encoded as UTF-8; for example, bucket 3 starts the query as
            // ?bucket=3&sdk= followed by the encoded SDK version, and each later parameter is
            // appended with a leading &.
            StringBuilder query = new StringBuilder("?bucket=" + bucket + "&sdk=" + URLEncoder.encode("4.0.3", "UTF-8"));
            String version = this.modelVersion;
            if (version != null) {
                query.append("&model_version=" + URLEncoder.encode(version, "UTF-8"));
            }

            String appVersion = app.appVersion;
            // An empty app version or the literal "0" is treated as unknown and left out of the
            // query.
            if (appVersion.length() <= 0 || appVersion.equals("0")) {
                appVersion = null;
            }
            if (appVersion != null) {
                query.append("&app_version=" + URLEncoder.encode(appVersion, "UTF-8"));
            }

            String clean = null;
            String build = app.build;
            if (build != null) {
                // The build is sanitized first; a null build, or one that sanitizes to "0", adds
                // no app_build parameter.
                String filtered = ReportCodec.sanitizeVersion(build);
                if (!filtered.equals("0")) {
                    clean = filtered;
                }
            }
            if (clean != null) {
                query.append("&app_build=" + URLEncoder.encode(clean, "UTF-8"));
            }

            String eTag = this.etag;
            Map headers = eTag != null ? kotlin.collections.MapsKt.mapOf(new kotlin.Pair("if-none-match", eTag)) : kotlin.collections.MapsKt.emptyMap();
            // The query already starts with '?', so appending it to the path gives the full
            // request target.
            HttpResponse resp = MediaShareApiHandler.sendRequest(
                    pipeline,
                    "GET",
                    "/v1/config" + query,
                    auth,
                    null,
                    headers,
                    new BranchLambda(10, eTag, this.listener),
                    72
            );

            int code = resp.statusCode;
            // 304 counts as success because the if-none-match header lets the server report that
            // the config is unchanged.
            if (code != 200 && code != 304) {
                throw new ApiException(resp.toApiException(), "GET /v1/config: " + resp.toApiException(), "/v1/config", 4);
            }
            return resp;
        } catch (Throwable t) {
            // Rethrows whatever was caught without wrapping, including the ApiException above and
            // the UnsupportedEncodingException that URLEncoder declares.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
