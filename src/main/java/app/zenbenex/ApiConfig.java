/*
 * Bundles the settings a client is built from into one immutable object. Some fields come straight
 * from constructor arguments. Others are fixed defaults picked inside the constructor: the
 * endpoint list, the model store, the retry quota, the session policy, the NPU dispatch, and the
 * paired primary and secondary diagnostic and builtin functions. The base URL is the only value
 * read from the environment, and nothing here calls any of the stored handlers; other code reads
 * the public fields directly.
 */
package app.zenbenex;

import java.util.List;

import app.cloud.AppConfig;
import app.config.DiagnosticFunction;
import app.config.NpuDispatchFunction;
import app.config.SharingHandler;
import app.model.ModelSourceFactory;
import app.zenbenex.media.DownloadCoordinator;
import kotlin.jvm.internal.Intrinsics;

public final class ApiConfig {
    public final AppConfig appConfig;
    public final String baseUrl;
    public final List endpoints;
    public final ModelStore modelStore;
    public final SizeLimit modelRanges;
    public final StorageQuota modelRetry;
    public final DownloadCoordinator contextFactory;
    public final String osBuildReport;
    public final kotlin.jvm.functions.Function1 shareHandler;
    public final kotlin.jvm.functions.Function1 diagnosticHandler;
    public final String osName;
    public final String deviceLabel;
    public final ModelSourceFactory deviceProfile;
    public final DownloadCoordinator fallbackContextFactory;
    public final int priority;
    public final SessionPolicy sessionPolicy;
    public final kotlin.jvm.functions.Function1 sessionHandler;
    public final boolean verbose;
    public final NpuDispatchFunction npuDispatch;
    public final kotlin.jvm.functions.Function1 primaryFunction;
    public final kotlin.jvm.functions.Function1 resultHandler;
    public final kotlin.jvm.functions.Function1 errorHandler;
    public final kotlin.jvm.functions.Function1 diagnosticFallback;
    public final byte[] keyBytes;
    public final kotlin.jvm.functions.Function1 secondaryFunction;

    public ApiConfig(AppConfig appConfig, SizeLimit modelRanges, DownloadCoordinator contextFactory, String clientTag,
            kotlin.jvm.functions.Function1 shareHandler, String osBuildReport, String deviceLabel, ModelSourceFactory deviceProfile,
            DownloadCoordinator fallbackContextFactory, int priority, kotlin.jvm.functions.Function1 sessionHandler, boolean verbose,
            kotlin.jvm.functions.Function1 resultHandler, kotlin.jvm.functions.Function1 errorHandler, byte[] keyBytes) {
        // These locals are the fixed values; none of them depends on an argument, so two configs
        // can differ only in what the caller passes.
        DiagnosticFunction primaryDiagnostic = DiagnosticFunction.PRIMARY;
        DiagnosticFunction secondaryDiagnostic = DiagnosticFunction.SECONDARY;
        // A single-element list holding Endpoint.DEFAULT; no constructor argument can add or
        // replace endpoints.
        List list = kotlin.collections.CollectionsKt.listOf(Endpoint.DEFAULT);
        DefaultModelStore defaultModelStore = new DefaultModelStore();
        StorageQuota retry = StorageQuota.DEFAULT;
        BuiltinFunction primary = BuiltinFunction.PRIMARY;
        BuiltinFunction secondary = BuiltinFunction.SECONDARY;
        // Only modelRanges and osBuildReport among the arguments are null-checked here; every
        // other reference argument, handlers and keyBytes included, is stored even when null.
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
        // The field named osBuildReport receives the clientTag argument, while the osBuildReport
        // argument lands in osName below; readers must go by this mapping, not by the names.
        this.osBuildReport = clientTag;
        this.shareHandler = shareHandler;
        this.diagnosticHandler = primaryDiagnostic;
        this.osName = osBuildReport;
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
        // The array reference itself is kept, so later writes by the caller to the same array show
        // through this field.
        this.keyBytes = keyBytes;
        this.secondaryFunction = secondary;
    }
}
