/*
 * Runs one check of whether the NPU accelerator can actually be prepared, then acts on the result.
 * It stops quietly if there is no usable network, engine or session, and it reports a lease that
 * forbids acceleration. When NPU is requested, it fetches a CoreEngine from the model's executor
 * and tries to prepare and then release the accelerator. A failure with the missing-firmware code
 * is stored as a lease record and queued as a download telemetry event; every other outcome ends
 * in reporter.getMissingActions. Every Exception after the ctx check is swallowed.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreCallback;
import ai.quaroren.tajweedformer.core.CoreEngine;
import ai.quaroren.tajweedformer.core.CoreException;
import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.FlutterBundle;
import ai.quaroren.tajweedformer.core.FolderInfo;
import ai.quaroren.tajweedformer.core.LeaseClient;
import ai.quaroren.tajweedformer.core.LeaseStore;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import ai.quaroren.tajweedformer.core.PromotionInfo;
import ai.quaroren.tajweedformer.core.Resolution;
import app.filepicker.LoadEngineTask;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public final class ModelLoadTask implements Runnable {
    public final ModelClient owner;
    public final ModelInstaller config;
    public final String ctx;
    public final boolean useNpu;
    public final ModelLoader loader;
    public final FlutterBundle pathHolder;
    public final b.DownloadManager reporter;
    public final ArrayList callbacks;

    public ModelLoadTask(ModelClient owner, ModelInstaller config, String ctx, boolean useNpu, ModelLoader loader, FlutterBundle pathHolder, b.DownloadManager reporter, ArrayList callbacks) {
        this.owner = owner;
        this.config = config;
        this.ctx = ctx;
        this.useNpu = useNpu;
        this.loader = loader;
        this.pathHolder = pathHolder;
        this.reporter = reporter;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        // Default folder id written into the firmware record when the resolution has no folder or
        // no id.
        String dispatch = "none";
        ModelClient owner = this.owner;
        ModelInstaller config = this.config;
        String ctx = this.ctx;
        boolean useNpu = this.useNpu;
        ModelLoader loader = this.loader;
        FlutterBundle pathHolder = this.pathHolder;
        b.DownloadManager reporter = this.reporter;
        ArrayList callbacks = this.callbacks;
        // Sits outside the try, so a null ctx escapes run as an exception instead of being
        // swallowed.
        Intrinsics.checkNotNullParameter(ctx, "$ctx");
        try {
            String networkType = "unknown";
            String folderPath = null;
            try {
                // Values outside networkTypes and any exception leave networkType at "unknown";
                // only a recognised "none" aborts the task.
                String current = owner.config.deviceProfile.networkType();
                if (!ModelClient.networkTypes.contains(current)) {
                    current = null;
                }
                if (current != null) {
                    networkType = current;
                }
            } catch (Exception e) {
            }
            if (networkType.equals("none")) {
                return;
            }
            // A missing engine or session ends the task silently, with no report and no
            // getMissingActions call.
            LeaseClient leaseClient = owner.coreEngine;
            if (leaseClient == null) {
                return;
            }
            CoreSession coreSession = leaseClient.currentSession();
            if (coreSession == null) {
                return;
            }
            CoreCallback coreCallback = null;
            if (!coreSession.isAccelAllowed()) {
                owner.reportNoAccelLease(config, ctx);
                return;
            }
            String osBuild = owner.config.osBuildReport;
            // get blocks this thread until the LoadEngineTask finishes on the model's own
            // executor. Any failure, including a result of the wrong type, leaves coreCallback
            // null, so the probe is skipped.
            if (useNpu && loader != null) {
                try {
                    Model worker = loader.model;
                    if (worker != null) {
                        Object result;
                        try {
                            result = worker.executor.submit(new LoadEngineTask(2, worker)).get();
                        } catch (ExecutionException e) {
                            // The cause is rethrown unwrapped so the catch below receives the
                            // task's own exception.
                            Throwable cause = e.getCause();
                            throw sneakyThrow(cause != null ? cause : e);
                        }
                        coreCallback = (CoreCallback) result;
                    }
                } catch (Exception e) {
                    coreCallback = null;
                }
            }
            if (osBuild != null && coreCallback != null) {
                String kind = "npu:".concat(osBuild);
                // folderPath stays null unless pathHolder.extra holds a Resolution with a folder,
                // and it is passed to prepareAccel as is.
                Resolution resolution = (Resolution) pathHolder.extra;
                if (resolution != null) {
                    FolderInfo folderInfo = resolution.folder;
                    if (folderInfo != null) {
                        folderPath = folderInfo.dir.getPath();
                    }
                }
                Intrinsics.checkNotNullParameter(kind, "kind");
                CoreException failure = null;
                try {
                    CoreEngine coreEngine = (CoreEngine) coreCallback;
                    try {
                        // A trial prepare: on success the accelerator is released at once. A
                        // CoreException is kept for the firmware check, and any other exception
                        // leaves failure null, which leads to getMissingActions.
                        coreEngine.prepareAccel(kind, folderPath);
                    } catch (CoreException e2) {
                        failure = e2;
                    }
                    if (failure == null) {
                        coreEngine.releaseAccel();
                    }
                } catch (Exception e3) {
                }
                // The accelerator firmware is missing: record it and request its download
                if (failure != null && failure.code == -8 && failure.detail == 7) {
                    // The record is keyed by npuRecordKey(config, osBuild, ctx), stamped with
                    // timeSource, and tags the folder id as dispatch.
                    LeaseStore leaseStore = (LeaseStore) owner.records.getValue();
                    String npuCacheKey = ModelClient.npuRecordKey(config, osBuild, ctx);
                    ApiConfig apiConfig = owner.config;
                    String locale = apiConfig.osName;
                    long longValue = ((Number) apiConfig.appConfig.timeSource.invoke()).longValue();
                    Resolution resolution2 = (Resolution) pathHolder.extra;
                    if (resolution2 != null) {
                        FolderInfo folderInfo2 = resolution2.folder;
                        if (folderInfo2 != null && folderInfo2.id != null) {
                            dispatch = folderInfo2.id;
                        }
                    }
                    leaseStore.putRecord(npuCacheKey, "firmware", "before the download: qlc_accel_prepare (accel_firmware)", "4.0.3", locale, longValue, MapsKt.mapOf(new Pair("dispatch", dispatch)));
                    String revision;
                    owner.runtime.telemetryQueue.enqueue(new PromotionInfo(osBuild, config.build.title, ctx, false, "download", "firmware", "accel_firmware", null, (revision = config.build.description) == null ? "" : revision, null, null, 3456));
                    // Returning here means the firmware path and getMissingActions never both run.
                    return;
                }
            }
            // Reached when NPU was not requested, no engine or build was available, or the probe
            // ended without the firmware failure.
            reporter.getMissingActions(callbacks, null);
        } catch (Exception e) {
        }
    }

    // Rethrows a throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type only lets callers write throw sneakyThrow(...); T is inferred as
        // RuntimeException, so checked causes pass through undeclared.
        throw (T) thrown;
    }
}
