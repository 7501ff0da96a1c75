/*
 * A context-bound, one-argument function chosen by kind. Kind 0 resolves the LiteRT NPU dispatch
 * library for a SoC name into a Resolution, which holds either a FolderInfo for the library or a
 * reason it is missing, and logs the outcome. Kind 1 caches a ModelClient in ConfigLoader, routes
 * its state changes to DiagnosticFunction.SET_FLAG, registers ActivityTracker on the Application
 * and returns a FailoverEvent. Kind 2 builds ConfigLoader's thermal monitor for a CloudManager.
 * Any other kind builds an InstallKeyStore for a directory.
 */
package app.config;

import ai.quaroren.tajweedformer.core.FailoverEvent;
import ai.quaroren.tajweedformer.core.FolderInfo;
import ai.quaroren.tajweedformer.core.Resolution;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import app.cloud.CloudManager;
import app.counter.InstallKeyStore;
import app.support2.SupportUtils;
import app.zenbenex.ModelClient;
import app.util.AppUtils;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.collections.EmptyList;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;



import kotlin.text.StringsKt;

import unnamed.Helpers;

public final class NpuDispatchFunction extends Lambda implements Function1 {
    /** ApiConfig's fixed NPU lookup: none without a context (the client's comes from ConfigLoader, kind 0). */
    public static final NpuDispatchFunction DEFAULT = null;

    /**
     * Selects the branch taken in invoke.
     */
    public final int kind;
    /**
     * Used by every branch: for APK and library paths, the code cache, lifecycle registration and
     * the built stores.
     */
    public final Context context;

    public NpuDispatchFunction(Context context, int i) {
        super(1);
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String soc = (String) obj;
                Intrinsics.checkNotNullParameter(soc, "soc");
                Context context = this.context;
                List empty = EmptyList.INSTANCE;
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                String sourceDir = applicationInfo.sourceDir;
                // A null sourceDir gives an empty list rather than a null path.
                Collection baseApks = sourceDir != null ? CollectionsKt.listOf(sourceDir) : empty;
                String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                // The base APK comes first, then the split APKs, so both searches below try the
                // base APK before any split; one base and two splits give three paths.
                ArrayList apkPaths = (ArrayList) CollectionsKt.plus(baseApks, splitSourceDirs != null ? ArraysKt.asList(splitSourceDirs) : empty);
                ArrayList apkFiles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apkPaths, 10));
                int size = apkPaths.size();
                for (int index = 0; index < size; index++) {
                    apkFiles.add(new File((String) apkPaths.get(index)));
                }
                String abi = null;
                // Only a 64-bit process gets an ABI. With abi null the runtime check is skipped,
                // and a known SoC later gets the 32-bit reason.
                if (android.os.Process.is64Bit()) {
                    String[] abis = Build.SUPPORTED_64_BIT_ABIS;
                    Intrinsics.checkNotNullExpressionValue(abis, "SUPPORTED_64_BIT_ABIS");
                    if (abis.length != 0) {
                        // The first entry is the device's preferred 64-bit ABI, such as arm64-v8a.
                        abi = abis[0];
                    }
                }
                String nativeLibraryDir = applicationInfo.nativeLibraryDir;
                File nativeDir = nativeLibraryDir != null ? new File(nativeLibraryDir) : null;

                // The LiteRT runtime must be installed or packed in one of the APKs.
                String runtimeMissing = null;
                // The APK search is skipped when libLiteRt.so already exists in nativeLibraryDir;
                // a null nativeDir forces the search.
                if (abi != null && (nativeDir == null || !new File(nativeDir, "libLiteRt.so").isFile())) {
                    String runtimeEntry = Helpers.concatThree("lib/", abi, "/libLiteRt.so");
                    boolean runtimeFound = false;
                    int apkCount = apkFiles.size();
                    // Stops at the first APK that has the entry.
                    for (int index = 0; index < apkCount && !runtimeFound; index++) {
                        File apk = (File) apkFiles.get(index);
                        try {
                            ZipFile zip = new ZipFile(apk);
                            // On an error while reading, the zip is closed with that error
                            // suppressed and then rethrown; the outer catch counts an unreadable
                            // APK as lacking the entry, and the loop goes on.
                            try {
                                runtimeFound = zip.getEntry(runtimeEntry) != null;
                            } catch (Throwable t) {
                                AppUtils.closeWithSuppressed(zip, t);
                                throw t;
                            }
                            zip.close();
                        } catch (Exception e) {
                            runtimeFound = false;
                        }
                    }
                    if (!runtimeFound) {
                        runtimeMissing = "no LiteRT runtime (libLiteRt.so) in the app: an app adds com.google.ai.edge.litert:litert 2.2.0 or later to use the NPU";
                    }
                }

                Resolution resolution;
                if (runtimeMissing != null) {
                    resolution = new Resolution(null, runtimeMissing);
                } else {
                    File codeCacheDir = context.getCodeCacheDir();
                    File extractDir = new File(codeCacheDir, "demoapp-dispatch");
                    String dispatchName;
                    // The prefix match is case-sensitive: "tensor_g3" picks GoogleTensor and
                    // "exynos2400" picks Samsung, but "Tensor_g3" or any other SoC gets no
                    // library.
                    if (StringsKt.startsWith(soc, "tensor_", false)) {
                        dispatchName = "libLiteRtDispatch_GoogleTensor.so";
                    } else if (StringsKt.startsWith(soc, "exynos", false)) {
                        dispatchName = "libLiteRtDispatch_Samsung.so";
                    } else {
                        dispatchName = null;
                    }
                    if (dispatchName == null) {
                        resolution = new Resolution(null, "no NPU dispatch library is known for ".concat(soc));
                    } else if (abi != null) {
                        ArrayList nativeLibs;
                        if (nativeDir != null) {
                            nativeLibs = new ArrayList<>();
                            // Fills nativeLibs from the files found under nativeDir.
                            SupportUtils.collectDispatchLibraries(nativeLibs, nativeDir, 0);
                        } else {
                            nativeLibs = null;
                        }
                        List candidates = nativeLibs != null ? nativeLibs : empty;
                        File installed = null;
                        Iterator iterator = candidates.iterator();
                        while (iterator.hasNext()) {
                            File candidate = (File) iterator.next();
                            if (Intrinsics.areEqual(candidate.getName(), dispatchName)) {
                                installed = candidate;
                                break;
                            }
                        }
                        // The library is used in place only when the scan returns exactly one file
                        // and that file has the wanted name; otherwise it is taken from an APK or
                        // copied into the cache.
                        if (installed != null && candidates.size() == 1) {
                            // nativeDir can't be null here: when it is null the candidate list is
                            // empty and installed stays null.
                            Intrinsics.checkNotNull(nativeDir);
                            // The fingerprint comes from size and modification time: a 204800-byte
                            // file with an mtime of 5000 gives "lib:204800:5000".
                            String fingerprint = "lib:" + installed.length() + ":" + installed.lastModified();
                            resolution = new Resolution(new FolderInfo(nativeDir, dispatchName, fingerprint, false), null);
                        } else {
                            // Otherwise extract the dispatch library from an APK into the code cache.
                            String dispatchEntry = "lib/" + abi + "/" + dispatchName;
                            FolderInfo extracted = null;
                            int apkCount = apkFiles.size();
                            // Stops at the first APK that yields an extracted file.
                            for (int index = 0; index < apkCount && extracted == null; index++) {
                                File apk = (File) apkFiles.get(index);
                                try {
                                    ZipFile zip = new ZipFile(apk);
                                    try {
                                        ZipEntry entry = zip.getEntry(dispatchEntry);
                                        if (entry != null) {
                                            // Writes the entry into codeCache/demoapp-dispatch and
                                            // returns its FolderInfo.
                                            extracted = SupportUtils.extractZipEntryToCache(zip, entry, dispatchName, extractDir);
                                        } else {
                                            extracted = null;
                                        }
                                    } catch (Throwable t) {
                                        AppUtils.closeWithSuppressed(zip, t);
                                        throw t;
                                    }
                                    zip.close();
                                } catch (Exception e) {
                                    // An APK that can't be read is treated as lacking the entry.
                                    extracted = null;
                                }
                            }
                            if (extracted != null) {
                                resolution = new Resolution(extracted, null);
                            } else {
                                FolderInfo copied = null;
                                // If no APK held the library but the native dir did, alongside
                                // other files, the installed file is copied into the same cache
                                // directory instead.
                                if (installed != null) {
                                    try {
                                        copied = SupportUtils.cacheFileByCrc(installed, extractDir, dispatchName);
                                    } catch (Exception unused) {
                                    }
                                }
                                if (copied != null) {
                                    resolution = new Resolution(copied, null);
                                } else {
                                    // Reached when neither extraction nor copying produced a file.
                                    resolution = new Resolution(null, Helpers.concatThree("no ", dispatchName,
                                            " in the app (add the LiteRT NPU runtime for this SoC)"));
                                }
                            }
                        }
                    } else {
                        // Reached only for a known SoC when the process is not 64-bit.
                        resolution = new Resolution(null, "a 32-bit process runs no NPU program");
                    }
                }
                FolderInfo library = resolution.folder;
                String summary;
                // The log shows the directory followed by the id in parentheses when a library was
                // found, and the missing reason otherwise.
                if (library != null) {
                    summary = library.dir + " (" + library.id + ")";
                    if (summary == null) {
                        summary = resolution.missing;
                    }
                } else {
                    summary = resolution.missing;
                }
                Log.i("DemoApp", "NPU dispatch for " + soc + ": " + summary);
                return resolution;
            }
            case 1: {
                ModelClient downloadConfig = (ModelClient) obj;
                Intrinsics.checkNotNullParameter(downloadConfig, "c");
                Context context = this.context;
                // ActivityTracker drives this cached client on activity starts and stops.
                ConfigLoader.cachedConfig = downloadConfig;
                // Client state changes now write ConfigLoader.keepAlive through DiagnosticFunction
                // kind 3.
                downloadConfig.onStateChange = DiagnosticFunction.SET_FLAG;
                Application application = null;
                // Only an Application context registers the tracker; any other context skips it,
                // so the lifecycle-driven tasks never run.
                if (context instanceof Application) {
                    application = (Application) context;
                }
                if (application != null) {
                    application.registerActivityLifecycleCallbacks(ActivityTracker.tracker);
                }
                return new FailoverEvent(context, downloadConfig);
            }
            case 2: {
                CloudManager cloudManager = (CloudManager) obj;
                Intrinsics.checkNotNullParameter(cloudManager, "cloud");
                // The monitor is built by ConfigLoader from the context and the cloud manager.
                return ConfigLoader.createThermalMonitor(this.context, cloudManager);
            }
            default: {
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "dir");
                return new InstallKeyStore(this.context, file);
            }
        }
    }
}
