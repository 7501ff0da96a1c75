/*
 * A deferred POST that asks the upload API for URLs for one upload, starting from sourceIndex.
 * invoke builds the path and headers and returns whatever executeRequest returns.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UploadRequest extends Lambda implements Function0 {
    public final String uploadId;
    public final String token;
    public final UploadQueue client;
    public final int sourceIndex;

    public UploadRequest(UploadQueue client, String token, String uploadId, int sourceIndex) {
        super(0);
        this.client = client;
        this.token = token;
        this.uploadId = uploadId;
        this.sourceIndex = sourceIndex;
    }

    @Override
    public final Object invoke() {
        MediaShareApiHandler api = client.api;
        // The contributor id is read from the queue on each invoke, not when the request is built.
        String contributor = (String) client.contributors.invoke();
        return MediaShareApiHandler.executeRequest(
                api,
                "POST",
                "/v1/uploads/" + uploadId + "/urls?from=" + sourceIndex,
                MapsKt.linkedMapOf(
                        new Pair("authorization", "Bearer ".concat(token)),
                        new Pair("x-qlab-contributor", contributor)
                ),
                null,
                null,
                null,
                112
        );
    }
}
