/*
 * Function object that, given a token string, builds the registration body from the owner's app
 * identity and POSTs it to /v1/register through the owner's pipeline. It returns the response body
 * as a map.
 */
package app.cloud;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds and sends the /v1/register request for a token. */
public final class RegisterBody extends Lambda implements Function1 {
    public final CloudManager owner;
    public final String installId;
    public final boolean newInstall;

    public RegisterBody(CloudManager owner, String installId, boolean newInstall) {
        super(1);
        this.owner = owner;
        this.installId = installId;
        this.newInstall = newInstall;
    }

    @Override
    public final Object invoke(Object auth) {
        String token = (String) auth;
        CloudManager owner = this.owner;
        MediaShareApiHandler pipeline = owner.pipeline;
        TokenAuth tokenAuth = new TokenAuth(token);
        AppIdentity app = owner.environment.identity;
        LinkedHashMap body = new LinkedHashMap();
        body.put("platform", app.platform);
        body.put("bundle_id", app.bundleId);
        String appName = app.appName;
        // An empty app name is treated like a missing one, so app_name is sent only when it is
        // non-empty.
        if (appName != null) {
            if (appName.length() <= 0) {
                appName = null;
            }
            if (appName != null) {
                body.put("app_name", kotlin.text.StringsKt.take(appName, 80));
            }
        }
        body.put("app_version", app.appVersion);
        body.put("sdk_version", "4.0.3");
        String installId = this.installId;
        if (installId != null) {
            // The install id is sent under the key model_revision and left out when it is null.
            body.put("model_revision", installId);
        }
        body.put("new_install", newInstall);
        Map info =
            MediaShareApiHandler.sendRequest(
            pipeline,
            "POST",
            "/v1/register",
            tokenAuth,
            body,
            null,
            null,
            240).bodyAsMap();
        // When the response has no map body, a fixed fallback value is returned instead of null.
        return info != null ? info : kotlin.collections.MapsKt.emptyMap();
    }
}
