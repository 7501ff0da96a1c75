package app.zenbenex;

import java.util.List;

import app.cloud.AppConfig;
import app.config.DiagnosticFunction;
import app.config.NpuDispatchFunction;
import app.config.SharingHandler;
import app.platform.DeviceProfile;
import app.zenbenex.ContextFactory;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable API configuration. Several fields are fixed in the constructor rather than taken from
 * its arguments.
 */
public final class ApiConfig {
    public final AppConfig appConfig;
    public final String baseUrl;
    public final List endpoints;
    public final ModelStore modelStore;
    public final ModelRanges modelRanges;
    public final ModelRetry modelRetry;
    public final ContextFactory contextFactory;
    public final String clientTag;
    public final kotlin.jvm.functions.Function1 shareHandler;
    public final kotlin.jvm.functions.Function1 diagnosticHandler;
    public final String osBuildReport;
    public final String deviceLabel;
    public final DeviceProfile deviceProfile;
    public final ContextFactory fallbackContextFactory;
    public final int priority;
    public final SessionPolicy sessionPolicy;
    public final SharingHandler sessionHandler;
    public final boolean verbose;
    public final NpuDispatchFunction npuDispatch;
    public final kotlin.jvm.functions.Function1 primaryFunction;
    public final SharingHandler resultHandler;
    public final kotlin.jvm.functions.Function1 errorHandler;
    public final kotlin.jvm.functions.Function1 diagnosticFallback;
    public final byte[] keyBytes;
    public final kotlin.jvm.functions.Function1 secondaryFunction;

    public ApiConfig(AppConfig appConfig, ModelRanges modelRanges, ContextFactory contextFactory, String clientTag,
            SharingHandler shareHandler, String osBuildReport, String deviceLabel, DeviceProfile deviceProfile,
            ContextFactory fallbackContextFactory, int priority, SharingHandler sessionHandler, boolean verbose,
            SharingHandler resultHandler, SharingHandler errorHandler, byte[] keyBytes) {
        // Endpoints, model store, retry, session policy, NPU dispatch and the built-in functions
        // are always the defaults. Callers cannot override them.
        DiagnosticFunction primaryDiagnostic = DiagnosticFunction.PRIMARY;
        DiagnosticFunction secondaryDiagnostic = DiagnosticFunction.SECONDARY;
        List list = kotlin.collections.CollectionsKt.listOf(Endpoint.DEFAULT);
        DefaultModelStore defaultModelStore = new DefaultModelStore();
        ModelRetry retry = ModelRetry.DEFAULT;
        BuiltinFunction primary = BuiltinFunction.PRIMARY;
        BuiltinFunction secondary = BuiltinFunction.SECONDARY;
        // Only modelRanges, the retry constant and osBuildReport are null-checked. The other
        // arguments may be null.
        Intrinsics.checkNotNullParameter(modelRanges, "modelRanges");
        Intrinsics.checkNotNullParameter(retry, "modelRetry");
        Intrinsics.checkNotNullParameter(osBuildReport, "osBuildReport");
        this.appConfig = appConfig;
        // The base URL is a setting (the tajweedformer.base_url property), not read from appConfig.
        this.baseUrl = System.getProperty("tajweedformer.base_url", "https://api.app.example");
        this.endpoints = list;
        this.modelStore = defaultModelStore;
        this.modelRanges = modelRanges;
        this.modelRetry = retry;
        this.contextFactory = contextFactory;
        this.clientTag = clientTag;
        this.shareHandler = shareHandler;
        this.diagnosticHandler = primaryDiagnostic;
        this.osBuildReport = osBuildReport;
        this.deviceLabel = deviceLabel;
        this.deviceProfile = deviceProfile;
        this.fallbackContextFactory = fallbackContextFactory;
        this.priority = priority;
        this.sessionPolicy = SessionPolicy.DEFAULT;
        this.sessionHandler = sessionHandler;
        this.verbose = verbose;
        this.npuDispatch = NpuDispatchFunction.DEFAULT;
        this.primaryFunction = primary;
        this.resultHandler = resultHandler;
        this.errorHandler = errorHandler;
        this.diagnosticFallback = secondaryDiagnostic;
        // The key array is kept by reference, so later writes to the caller's array show through.
        this.keyBytes = keyBytes;
        this.secondaryFunction = secondary;
    }
}
