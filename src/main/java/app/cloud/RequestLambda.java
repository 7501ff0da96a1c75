/*
 * Function object that sends an issue bundle with the given headers through the owner's pipeline
 * and returns the response, turning a 401 into an ApiException tagged "issues". Every variant
 * value runs the same steps.
 */
package app.cloud;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import java.util.LinkedHashMap;

public final class RequestLambda extends Lambda implements Function1 {
    public final int variant;
    public final CloudManager owner;
    public final LinkedHashMap headers;

    @Override
    public final Object invoke(Object o) {
        try {
            switch (variant) {
                case 0: {
                    String bundle = (String) o;
                    HttpResponse response = owner.pipeline.createIssue(bundle, headers);
                    // Only 401 becomes an exception here; every other status, error statuses
                    // included, is returned for the caller to handle.
                    if (response.statusCode == 401) {
                        throw new ApiException(response.toApiException(), "issues", null, 12);
                    }
                    return response;
                }
                default: {
                    String bundle = (String) o;
                    HttpResponse response = owner.pipeline.createIssue(bundle, headers);
                    if (response.statusCode == 401) {
                        throw new ApiException(response.toApiException(), "issues", null, 12);
                    }
                    return response;
                }
            }
        } catch (Throwable t) {
            // Checked exceptions from the pipeline pass unchanged through the unchecked invoke
            // signature.
            throw sneakyThrow(t);
        }
    }

    public RequestLambda(CloudManager cloudManager, LinkedHashMap map, int variant) {
        super(1);
        this.variant = variant;
        this.owner = cloudManager;
        this.headers = map;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
