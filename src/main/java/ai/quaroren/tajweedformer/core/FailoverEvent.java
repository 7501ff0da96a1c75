/*
 * A zero-argument callback whose invoke picks one task by caseId, casting target and argument to
 * the types that task needs. Cases 0 to 12 and a default cover tasks such as creating a native
 * core session from a lease client's state, opening and preparing a model for a build, tearing
 * down the config loader's global state, draining an upload queue and deleting a contributor's
 * shared data. Each Throwable raised inside invoke leaves through rethrow unchanged, including
 * checked exceptions that invoke does not declare. The two typed constructors fix caseId at 2 and
 * 7; other tasks use the generic constructor.
 */
package ai.quaroren.tajweedformer.core;

import android.app.Application;
import android.content.Context;

import app.cloud.ApiException;
import app.cloud.AppIdentity;
import app.cloud.CountingInputStream;
import app.config.ActivityTracker;
import app.config.ConfigLoader;
import security.Keys;
import app.audio2.EventBridge;
import app.audio2.ActionTask;
import app.audio2.ConsentStore;
import app.audio2.ContributorStore;
import app.audio2.PointMessage;
import app.audio2.RecordingSession;
import app.audio2.ShareOutcome;
import app.audio2.SharingManager;
import app.audio2.UploadQueue;
import signing.SignedRequests;
import app.zenbenex.Model;
import app.zenbenex.CacheEventHandler;
import app.zenbenex.ChecksumMismatchException;
import app.zenbenex.ConfigSnapshot;
import app.zenbenex.FileEncoding;
import b.DownloadManager;
import app.zenbenex.DownloadRequest;
import app.zenbenex.ErrorResponseException;
import app.zenbenex.EventBuilder;
import app.zenbenex.FileEntry;
import app.zenbenex.HttpResponse;
import app.zenbenex.InvalidModelError;
import app.zenbenex.IoFunctions;
import app.zenbenex.ListenerRegistry;
import app.zenbenex.ModelAssetFilter;
import app.zenbenex.ModelBundle2;
import app.zenbenex.ModelClient;
import app.zenbenex.ModelIncompatibleError;
import app.zenbenex.ModelLoader;
import app.zenbenex.ModelMissingException;
import zenbenex.ModelOpener;
import app.zenbenex.ModelSource;
import app.zenbenex.OtherDirectoryFilter;
import app.zenbenex.RecitationLambda;
import app.zenbenex.RecordMapper;
import app.zenbenex.ResultCallback;
import app.zenbenex.ResumableDownloader;
import app.zenbenex.ReviewTask;
import app.zenbenex.RuntimeUnsupportedException;
import app.zenbenex.ServerFailureException;
import app.zenbenex.ServiceProbe;
import app.zenbenex.StorageFailedException;
import app.zenbenex.ZenbenexError;
import unnamed.Helpers;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Zero-argument callbacks of this package; {@code caseId} picks the work. */
public final class FailoverEvent extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    /**
     * Chooses the switch branch in invoke; a value outside 0 to 12 falls to the default branch.
     */
    public final int caseId;
    /**
     * Main operand of the chosen task, cast in each branch to the type that case expects; a
     * mismatched type throws ClassCastException when invoke runs.
     */
    public final Object target;
    public final Object argument;

    /**
     * Generic constructor; super(0) declares the arity of the Kotlin lambda, which has no
     * parameters.
     */
    public FailoverEvent(int caseId, Object target, Object argument) {
        super(0);
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Builds the cancellation check of case 2, with the registry as target and the file entry as
     * argument; the downloader parameter is not stored.
     */
    public FailoverEvent(ListenerRegistry listenerRegistry, ResumableDownloader resumableDownloader, FileEntry fileEntry) {
        super(0);
        this.caseId = 2;
        this.target = listenerRegistry;
        this.argument = fileEntry;
    }


    /**
     * Builds the teardown of case 7, with the context as target and the client as argument.
     */
    public FailoverEvent(Context context, ModelClient web) {
        super(0);
        this.caseId = 7;
        this.target = context;
        this.argument = web;
    }

    /** Asks the server to delete every contribution of the current contributor. */
    private final Object deleteAllContributions() throws StorageFailedException {
        EventBridge bridge = (EventBridge) this.target;
        // Without a PointMessage there is no contributor id to sign for, so consent is finalized,
        // the manager reset and no request is sent.
        if (!(bridge instanceof PointMessage)) {
            ((SharingManager) this.argument).store.finalizeConsent();
            ((SharingManager) this.argument).reset();
            return ShareOutcome.NOTHING_SHARED;
        }
        AppIdentity appIdentity = ((SharingManager) this.argument).settings.identity;
        // The app identifier is the platform and the bundle id joined by a colon; it goes into
        // both the nonce request and the signed body.
        String strConcatTriple = Helpers.concatTriple(appIdentity.platform, ":", appIdentity.bundleId);
        String str = ((PointMessage) bridge).messageId;
        ConsentStore consentStore = ((SharingManager) this.argument).store;
        // The finalized flag is saved before the request under the store's monitor; if saving
        // fails the flag reverts in memory, but the request still goes ahead.
        synchronized (consentStore) {
            consentStore.finalized = true;
            try {
                consentStore.trySave();
            } catch (Exception unused) {
                consentStore.finalized = false;
            }
        }
        try {
            MediaShareApiHandler mediaShareApiHandler = ((SharingManager) this.argument).cloud.pipeline;
            String strO = mediaShareApiHandler.requestContributionNonce(strConcatTriple, str);
            // The time source value is divided by 1000 with truncation, so 12999 becomes 12; this
            // same number is both signed and sent as the timestamp field.
            long iLongValue = ((Number) ((SharingManager) this.argument).settings.timeSource.invoke()).longValue() / 1000;
            // The bytes signed are the UTF-8 form of this canonical string of timestamp, app,
            // contributor and nonce, so the body fields must carry the same values.
            String strO2 = SignedRequests.canonical(iLongValue, strConcatTriple, str, strO);
            byte[] bytesU;
            try {
                ContributorStore contributorStore = ((SharingManager) this.argument).contributors;
                byte[] bytes = strO2.getBytes(kotlin.text.Charsets.UTF_8);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Signing happens under the contributor store's lock, with the key alias derived
                // from the contributor id.
                synchronized (contributorStore.lock) {
                    bytesU = ((Keys) contributorStore.keys).sign(ContributorStore.keyAlias(str), bytes);
                }
            } catch (Exception e) {
                // This exception is still inside the outer try, so the catch below also reverts
                // the finalized flag before it is rethrown.
                throw new StorageFailedException("sharing: the device key did not sign", e);
            }
            // A linked map keeps the fields in insertion order; the signature is URL-safe Base64
            // without padding.
            LinkedHashMap linkedHashMapH = kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair("app", strConcatTriple), new kotlin.Pair("contributor", str), new kotlin.Pair("nonce", strO), new kotlin.Pair("timestamp", Long.valueOf(iLongValue)), new kotlin.Pair("action", "delete-all"), new kotlin.Pair("signature", Base64.getUrlEncoder().withoutPadding().encodeToString(bytesU)));
            MediaShareApiHandler.sendRequest(mediaShareApiHandler, "POST", "/v1/contributions/delete", null, linkedHashMapH, null, null, 240);
        } catch (Exception e) {
            // Any failure undoes the earlier finalize and saves that, so the stored consent does
            // not stay finalized after a request that did not go through.
            ConsentStore consentStore2 = ((SharingManager) this.argument).store;
            synchronized (consentStore2) {
                consentStore2.finalized = false;
                consentStore2.saveToFile();
            }
            if (e instanceof ApiException) {
                // An ApiException with no error value maps to OFFLINE and one with a value to
                // REFUSED; every other exception is rethrown.
                return ((ApiException) e).error == null ? ShareOutcome.OFFLINE : ShareOutcome.REFUSED;
            }
            throw rethrow(e);
        }
        ((SharingManager) this.argument).store.finalizeConsent();
        ((SharingManager) this.argument).reset();
        return ShareOutcome.ACCEPTED;
    }


    /**
     * Runs the task selected by caseId and returns its result, Unit for tasks without one.
     */
    @Override
    public final Object invoke() {
        // The outer catch passes every Throwable through rethrow unchanged, so callers of this
        // Function0 can receive checked exceptions.
        try {
            switch (this.caseId) {
                case 0: {
                    // Creates a native core session for the key entry, using the lease client's
                    // identity, vault, state file and challenge source.
                    LeaseClient leaseClient = (LeaseClient) this.target;
                    KeyEntry keyEntry = (KeyEntry) this.argument;
                    KeyManager keyManager = leaseClient.identity;
                    CipherEngine cipherEngine = leaseClient.vault;
                    File file = leaseClient.stateFile;
                    kotlin.jvm.functions.Function0 serviceProbe = leaseClient.challengeSource;
                    // The host object built from the key entry and the client's parts is handed to
                    // the native create call below.
                    LeaseClient$openCore$host$1 leaseHost = new LeaseClient$openCore$host$1(keyEntry, leaseClient, keyManager, cipherEngine, file, serviceProbe);
                    byte[] bArrX0 = null;
                    // The previous state file is read only if it is a regular file; any read error
                    // is swallowed, so create then gets null for the prior state.
                    try {
                        File file2 = leaseClient.stateFile;
                        if (!file2.isFile()) {
                            file2 = null;
                        }
                        bArrX0 = file2 != null ? kotlin.io.FilesKt.readBytes(file2) : null;
                    } catch (Exception unused) {
                    }
                    File stateDir = leaseClient.stateDir;
                    byte[] bootId = leaseClient.bootId;
                    // The slot passed to native create is the number of keys the identity
                    // currently holds.
                    int slot = leaseClient.identity.keyCount();
                    // The native library is checked before any directory is touched; on failure
                    // the message includes os.arch, or "unknown" when that property is null, and
                    // the stored load error.
                    if (!(Boolean) NativeState.nativeLoaded.getValue()) {
                        String arch = System.getProperty("os.arch");
                        throw new RuntimeUnsupportedException("the Quran Lab Core did not load on this CPU ("
                                + (arch == null ? "unknown" : arch) + "): " + NativeState.loadError);
                    }
                    // The result of mkdirs is ignored, so a directory that already exists is fine.
                    stateDir.mkdirs();
                    String nonePath = new File(stateDir, "none").getPath();
                    // The first three paths all point at a "none" file inside the state directory
                    // and the fourth at the directory itself.
                    String[] paths = {nonePath, nonePath, nonePath, stateDir.getPath()};
                    // The native side fills these two ints on failure; a zero handle means
                    // creation failed and both codes go into the CoreException.
                    int[] errors = new int[2];
                    long handle = CoreNative.create(leaseHost, keyEntry.data, bArrX0, paths, bootId, slot, keyEntry.exported ? 1 : 0, errors);
                    if (handle == 0L) {
                        throw new CoreException("qlc_create", errors[0], errors[1]);
                    }
                    return new CoreSession(handle, keyEntry);
                }
                case 1:
                    ((ModelSource) this.target).failedHosts.add((String) this.argument);
                    return kotlin.Unit.INSTANCE;
                case 2: {
                    // Cancellation check: a completed registry or an interrupted thread fails the
                    // download entry with "cancelled"; a null registry only checks the interrupt
                    // flag.
                    ListenerRegistry listenerRegistry = (ListenerRegistry) this.target;
                    if ((listenerRegistry != null && listenerRegistry.completed.get()) || Thread.currentThread().isInterrupted()) {
                        ResumableDownloader.failDownload((FileEntry) this.argument, "cancelled", null);
                        // This path never returns normally: if failDownload itself returns, throw
                        // null raises NullPointerException.
                        throw null;
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Opens the model for the build named by the argument, prefetches and installs
                // extras, opens a loader, registers it as the active session and schedules
                // acceleration.
                case 3: {
                    String strZ2 = "unknown";
                    ModelClient modelClient = (ModelClient) this.target;
                    // The second argument is true only when the runtime has never fetched config
                    // (lastConfigFetch is 0) and is not recently configured.
                    EventBuilder handleVar = modelClient.resolveBuild((String) this.argument, modelClient.runtime.lastConfigFetch == 0L && !modelClient.runtime.isRecentlyConfigured());
                    DownloadManager dVarH0 = modelClient.createManifestStore(handleVar);
                    modelClient.verifyAccess(dVarH0);
                    // The progress callback discards its values; the last argument is true only
                    // while the client has no active session.
                    ModelBundle2 aVar = modelClient.openModel(dVarH0, handleVar, (done, total) -> kotlin.Unit.INSTANCE, false, modelClient.activeSession == null);
                    ModelInstaller bVar = aVar.frontend;
                    // Prefetching the required files is best effort; any exception is ignored and
                    // opening continues.
                    try {
                        ConfigSnapshot fVar = aVar.config;
                        dVarH0.getMissingActions(ModelAssetFilter.selectRequiredFiles(fVar, fVar.build), null);
                    } catch (Exception unused2) {
                    }
                    try {
                        // Each sibling of the build directory accepted by OtherDirectoryFilter is
                        // passed to primaryFunction; failures, a missing parent or a null listing
                        // all skip this step.
                        File fileParentFile = modelClient.buildDirectory(handleVar).getParentFile();
                        if (fileParentFile != null) {
                            File[] fileArrListFiles = fileParentFile.listFiles(new OtherDirectoryFilter(modelClient, handleVar));
                            if (fileArrListFiles != null) {
                                for (File file3 : fileArrListFiles) {
                                    modelClient.config.primaryFunction.invoke(file3);
                                }
                            }
                        }
                    } catch (Exception unused3) {
                    }
                    // Only when NPU use is allowed, the first extra whose role is in
                    // recitationModes and which supports "android" is prepared.
                    if (modelClient.isNpuAllowed()) {
                        FileEntry dVar3 = null;
                        Iterator it = bVar.build.extras.iterator();
                        while (it.hasNext()) {
                            FileEntry dVar2 = (FileEntry) it.next();
                            if (ModelClient.recitationModes.contains(dVar2.role) && dVar2.supportsPlatform("android")) {
                                dVar3 = dVar2;
                                break;
                            }
                        }
                        if (dVar3 != null) {
                            // A download is tried only when the entry is not installed, the models
                            // directory exists and the resolver does not report it complete.
                            if (!bVar.isInstalled(dVar3) && modelClient.modelsDirectory().exists() && !dVarH0.getResolver().isComplete(dVar3)) {
                                String strZ;
                                try {
                                    // The network type is normalized: a value outside
                                    // networkTypes, a null or an exception all become "unknown",
                                    // which still downloads; only "none" skips it.
                                    strZ = modelClient.config.deviceProfile.networkType();
                                    if (!ModelClient.networkTypes.contains(strZ)) {
                                        strZ = null;
                                    }
                                    if (strZ == null) {
                                        strZ = "unknown";
                                    }
                                } catch (Exception unused4) {
                                    strZ = "unknown";
                                }
                                if (!strZ.equals("none")) {
                                    try {
                                        dVarH0.getMissingActions(kotlin.collections.CollectionsKt.listOf(dVar3), null);
                                    } catch (Exception unused5) {
                                    }
                                }
                            }
                            try {
                                // Installation is tried even if the download was skipped or
                                // failed; its errors are ignored.
                                bVar.installMissing(kotlin.collections.CollectionsKt.listOf(dVar3), new RecordMapper(dVarH0, 4), new RecordMapper(dVarH0, 5));
                            } catch (Exception unused6) {
                            }
                        }
                    }
                    // Collects the QLE1-encoded extras that are not installed yet.
                    ArrayList listC = new ArrayList(bVar.build.extras);
                    ArrayList arrayList = new ArrayList();
                    Iterator it2 = listC.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        FileEntry dVar4 = (FileEntry) next;
                        if (dVar4.encoding == FileEncoding.QLE1 && !bVar.isInstalled(dVar4)) {
                            arrayList.add(next);
                        }
                    }
                    if (!arrayList.isEmpty()) {
                        // The set is downloaded only if at least one member is not complete on the
                        // resolver and the network is not "none".
                        boolean zA = false;
                        Iterator it3 = arrayList.iterator();
                        while (it3.hasNext()) {
                            if (!dVarH0.getResolver().isComplete((FileEntry) it3.next())) {
                                zA = true;
                                break;
                            }
                        }
                        if (zA) {
                            try {
                                String strZ = modelClient.config.deviceProfile.networkType();
                                if (!ModelClient.networkTypes.contains(strZ)) {
                                    strZ = null;
                                }
                                if (strZ != null) {
                                    // strZ2 starts as "unknown", so an exception or an unlisted
                                    // type leaves it there and the download goes ahead.
                                    strZ2 = strZ;
                                }
                            } catch (Exception unused7) {
                            }
                            if (!strZ2.equals("none")) {
                                try {
                                    dVarH0.getMissingActions(arrayList, null);
                                } catch (Exception unused8) {
                                }
                            }
                        }
                        try {
                            // The whole list is passed to installMissing whether or not the
                            // download ran; failures are ignored.
                            bVar.installMissing(arrayList, new RecordMapper(dVarH0, 6), new RecordMapper(dVarH0, 7));
                        } catch (Exception unused9) {
                        }
                    }
                    // The acceleration entries are installed only if at least one of them is not
                    // installed yet; an empty list skips this step.
                    List listD = (List) modelClient.resolveAcceleration(bVar, aVar.config.build).entryPoint;
                    if (!listD.isEmpty() && !((Collection) listD).isEmpty()) {
                        boolean z3 = false;
                        Iterator it4 = ((Iterable) listD).iterator();
                        while (it4.hasNext()) {
                            if (!bVar.isInstalled((FileEntry) it4.next())) {
                                z3 = true;
                                break;
                            }
                        }
                        if (z3) {
                            try {
                                bVar.installMissing(listD, new RecordMapper(dVarH0, 2), new RecordMapper(dVarH0, 3));
                            } catch (Exception unused10) {
                            }
                        }
                    }
                    // The request bundles the manifest store, its config, the build report and
                    // callbacks on this client; its count is the length of the retry quota array.
                    DownloadRequest dVar5 = new DownloadRequest(dVarH0, dVarH0.getConfig(), app.zenbenex.ContextFactory.INSTANCE, modelClient.config.osBuildReport, modelClient.config.modelRetry.quotas.length, new ServiceProbe(modelClient, 10), new ServiceProbe(modelClient, 11), new ReviewTask(modelClient, dVarH0, bVar, 0), new ResultCallback(modelClient, 4), new CacheEventHandler(modelClient, 1), new CacheEventHandler(modelClient, 2), new ServiceProbe(modelClient, 12), new RecitationLambda(modelClient, bVar, 1), new ResultCallback(modelClient, 5));
                    ModelLoader wVarK;
                    try {
                        wVarK = ModelOpener.open(aVar, dVar5);
                    } catch (ZenbenexError throwable) {
                        boolean outOfMemory = false;
                        // The cause chain is walked at most eight levels deep; an OutOfMemoryError
                        // anywhere in it turns the fallback reason from "engine" into "memory",
                        // for example a ZenbenexError caused by an IOException caused by
                        // OutOfMemoryError.
                        Iterator it5 = kotlin.sequences.SequencesKt.take(kotlin.sequences.SequencesKt.generateSequence(throwable, IoFunctions.CAUSE), 8).iterator();
                        while (it5.hasNext()) {
                            if ((Throwable) it5.next() instanceof OutOfMemoryError) {
                                outOfMemory = true;
                                break;
                            }
                        }
                        if (throwable instanceof ChecksumMismatchException) {
                            AppUtils.setFailure(throwable, "verify", "hash", null, null, 28);
                        } else if (throwable instanceof ErrorResponseException) {
                            AppUtils.setFailure(throwable, "verify", "signature", null, null, 28);
                        } else if (throwable instanceof ModelIncompatibleError) {
                            AppUtils.setFailure(throwable, "model_open", "incompatible", null, null, 28);
                        } else if (throwable instanceof ModelMissingException) {
                            AppUtils.setFailure(throwable, "model_open", "missing", null, null, 28);
                        } else if (throwable instanceof ServerFailureException || throwable instanceof InvalidModelError) {
                            AppUtils.setFailure(throwable, "model_open", "invalid", null, null, 28);
                        } else {
                            AppUtils.setFailure(throwable, "model_open", outOfMemory ? "memory" : "engine", null, null, 28);
                        }
                        // The original error is rethrown after tagging, so callers see the same
                        // exception type.
                        throw throwable;
                    }
                    // If activation, registration or scheduling fails, the loader is closed before
                    // the error propagates, so it is not left open.
                    try {
                        modelClient.activateNpu(bVar);
                        Model awVar = wVarK.model;
                        // When the loader has no model or no build id, the build from the bundle's
                        // config is used for both registration and scheduling.
                        String buildId = awVar != null ? awVar.buildId : null;
                        // Recording the open: the loader becomes the active session (under closeLock, failing
                        // on a closed client), then acceleration is scheduled for the build.
                        new BranchLambda(6, modelClient, buildId == null ? aVar.config.build : buildId).invoke(wVarK);
                        modelClient.scheduleAcceleration(dVarH0, bVar, buildId == null ? aVar.config.build : buildId, wVarK);
                    } catch (Throwable th) {
                        try {
                            wVarK.close();
                        } catch (Exception unused12) {
                        }
                        throw th;
                    }
                    ModelClient modelClient2 = (ModelClient) this.target;
                    // If the client was closed while the model opened, the loader is closed and
                    // the client's close is called again; the loader is still returned.
                    if (modelClient2.closed) {
                        try {
                            wVarK.close();
                        } catch (Exception unused11) {
                        }
                        modelClient2.close();
                    }
                    return wVarK;
                }
                case 4: {
                    // Reopens the model for the runtime's config revision, forcing the second flag
                    // to true and reporting progress to the argument; the bundle is discarded.
                    ModelClient modelClient3 = (ModelClient) this.target;
                    EventBuilder handleVar2 = modelClient3.resolveBuild(modelClient3.runtime.configRevision, true);
                    DownloadManager dVarH02 = ((ModelClient) this.target).createManifestStore(handleVar2);
                    ((ModelClient) this.target).verifyAccess(dVarH02);
                    ((ModelClient) this.target).openModel(dVarH02, handleVar2, (kotlin.jvm.functions.Function2) this.argument, false, ((ModelClient) this.target).activeSession == null);
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    // The factory's result is stored in the AtomicReference before it is returned;
                    // a result that is not AutoCloseable throws ClassCastException before anything
                    // is stored.
                    Object objB = ((kotlin.jvm.functions.Function0) this.target).invoke();
                    AutoCloseable closeable = (AutoCloseable) objB;
                    ((AtomicReference) this.argument).set(closeable);
                    return closeable;
                }
                case 6:
                    // Applies the function in target to the string in argument and returns the
                    // bundle it produces.
                    return (ModelBundle2) ((kotlin.jvm.functions.Function1) this.target).invoke((String) this.argument);
                case 7: {
                    // Teardown of the config loader's global state for this client.
                    Context context = (Context) this.target;
                    Application application = context instanceof Application ? (Application) context : null;
                    if (application != null) {
                        // Lifecycle callbacks are unregistered only when the context is the
                        // Application itself.
                        application.unregisterActivityLifecycleCallbacks(ActivityTracker.tracker);
                    }
                    // The cached config is cleared only if it is this same client instance, so a
                    // newer client stays cached.
                    if (ConfigLoader.cachedConfig == (ModelClient) this.argument) {
                        ConfigLoader.cachedConfig = null;
                    }
                    ConfigLoader.keepAlive = false;
                    // The request count is reset under the loader's lock, while the keepAlive
                    // write above happens outside it.
                    synchronized (ConfigLoader.INSTANCE) {
                        ConfigLoader.activeRequests = 0;
                    }
                    ConfigLoader.syncHandlerState();
                    return kotlin.Unit.INSTANCE;
                }
                case 8: {
                    // The stream is finished in a finally block, so it runs even when closing the
                    // response throws.
                    CountingInputStream stream = (CountingInputStream) this.argument;
                    try {
                        ((HttpResponse) this.target).close();
                    } finally {
                        stream.finish();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    Context context2 = (Context) this.target;
                    // Builds the path files/datastore/<name>.preferences_pb under the application
                    // context's files directory, with the name read from the argument.
                    String str = ((e1.b_2) this.argument).a.concat(".preferences_pb");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "fileName");
                    return new File(context2.getApplicationContext().getFilesDir(), "datastore/".concat(str));
                }
                case 10:
                    ((f5.a_2) ((e5.b_2) this.target).t).b((e5.i_2) this.argument);
                    return kotlin.Unit.INSTANCE;
                case 11: {
                    ((ActionTask) this.target).invoke();
                    UploadQueue queue = (UploadQueue) this.argument;
                    // The deadline is 700 ms from now; the folder is polled every 5 ms until no
                    // file name matches an active recording id or the deadline passes.
                    long jNanoTime = System.nanoTime() + 700000000L;
                    // Waits for active recordings to leave the folder, at most until the deadline.
                    while (true) {
                        File[] fileArrListFiles2 = queue.directory.listFiles();
                        if (fileArrListFiles2 == null) {
                            // A null listing, for example when the directory does not exist,
                            // counts as an empty folder.
                            fileArrListFiles2 = new File[0];
                        }
                        boolean busy = false;
                        for (File file : fileArrListFiles2) {
                            if (RecordingSession.activeIds.contains(file.getName())) {
                                busy = true;
                                break;
                            }
                        }
                        if (!busy || System.nanoTime() >= jNanoTime) {
                            break;
                        }
                        Thread.sleep(5L);
                    }
                    // The queue is drained twice in separate lock sections, so another thread can
                    // take the lock between the two passes.
                    synchronized (queue.lock) {
                        UploadQueue.drain(queue);
                    }
                    synchronized (queue.lock) {
                        UploadQueue.drain(queue);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 12:
                    return deleteAllContributions();
                default: {
                    wa.c_2 probe = (wa.c_2) this.target;
                    return ((Number) ((pa.f_2) probe.h.e).g((oa.c_2) this.argument)).longValue() > probe.h.d() + 100L;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
