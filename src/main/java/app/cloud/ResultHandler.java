/*
 * Four callbacks over a CloudManager, chosen by index. 0 records a failover Transfer as an
 * ErrorCause, and 1 answers whether a metric key is enabled by remote config. 2 puts a hold on 401
 * or 403 responses whose API code TokenPolicy accepts, and any other index verifies a response's
 * signed body. Failures leave through sneakyThrow without wrapping.
 */
package app.cloud;

/** Cloud manager callbacks for failover, metric switches and API responses. */
public final class ResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final CloudManager manager;

    public ResultHandler(CloudManager manager, int idx) {
        super(1);
        this.index = idx;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.index) {
                case 0: {
                    Transfer event = (Transfer) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "f");
                    String note = event.note;
                    if (note != null) {
                        // Field mapping: note becomes stage, event.code becomes httpStatus,
                        // event.reason becomes errorCode and event.id becomes hostRole, with
                        // fallback true; mask 40 clears only errorName. Transfers without a note
                        // record nothing.
                        this.manager.recordError(new ErrorCause(note, "failover", event.code, null, event.reason, event.id, true, 40));
                    }

                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    String key = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "g");
                    RemoteConfig config = this.manager.configStore.load();
                    boolean disabled = false;
                    if (config != null) {
                        CloudSettings settings = config.settings;
                        // Only an explicit FALSE disables a metric; a missing config, settings
                        // object or key leaves it enabled.
                        if (settings != null && kotlin.jvm.internal.Intrinsics.areEqual(settings.metrics.get(key), Boolean.FALSE)) {
                            disabled = true;
                        }
                    }

                    return !disabled;
                }
                case 2: {
                    HttpResponse raw = (HttpResponse) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(raw, "r");
                    int status = raw.statusCode;
                    if (status == 401 || status == 403) {
                        String cause = raw.toApiException().code;
                        // A 401 or 403 without an API error code never triggers a hold.
                        if (cause != null && TokenPolicy.shouldHold(cause, status)) {
                            this.manager.holdStore.hold(cause, "api");
                        }
                    }

                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    HttpResponse response = (HttpResponse) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "a");

                    try {
                        if (false) {
                            throw (ConfigException) null;
                        }
                        // Checks the body against the signature and key-id headers using the
                        // configured trusted keys, passing the time source value divided by 1000.
                        ReportCodec.verifySignedBody(response.body, response.header("x-qlab-signature"), response.header("x-qlab-key-id"), this.manager.configStore.trustedKeys, ((Number) this.manager.environment.timeSource.invoke()).longValue() / 1000);
                        return kotlin.Unit.INSTANCE;
                    } catch (ConfigException e) {
                        // A failed check surfaces as a WrappedException with no cause;
                        // FetchHandler treats such an exception from its callback as a failure
                        // that keeps the response.
                        throw new WrappedException(null);
                    }
                }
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
