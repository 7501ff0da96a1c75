/*
 * Runs one of eight client jobs picked by caseId: start-up, config refresh, launch, a lease status
 * read, stop, acceleration setup, fetching a recitation file, and an idle telemetry flush. Each
 * case works on the owning ModelClient's runtime, sessions and lease client, and wraps its work in
 * a catch of Exception, so a failing step ends only that run while an Error still propagates.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.LeaseClient;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import app.cloud.CloudManager;
import java.util.ArrayList;

/**
 * One of the client's background jobs, chosen by {@code caseId}; failures are swallowed.
 */
public final class TimedTask implements Runnable {
    public final int caseId;
    public final ModelClient owner;

    public TimedTask(ModelClient owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (caseId) {
            case 0: {
                ModelClient client = owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "this$0");
                try {
                    CloudManager cloudManager = client.runtime;
                    // The runtime is started before its config is loaded or fetched, queues are
                    // flushed only after that, and a core model refresh comes last; an exception
                    // at any step skips the rest.
                    cloudManager.start(client.activeBuild);
                    if (cloudManager.isRecentlyConfigured()) {
                        cloudManager.configStore.load();
                    } else {
                        cloudManager.fetchConfig(true);
                    }
                    cloudManager.flushQueues();
                    client.refreshCoreModel();
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                ModelClient client = owner;
                try {
                    CloudManager cloudManager = client.runtime;
                    // Loads the stored config when the runtime was configured recently, otherwise
                    // fetches it with the flag set to true.
                    if (cloudManager.isRecentlyConfigured()) {
                        cloudManager.configStore.load();
                    } else {
                        cloudManager.fetchConfig(true);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 2: {
                ModelClient client = owner;
                try {
                    CloudManager cloudManager = client.runtime;
                    String activeBuildName = client.activeBuild;
                    ApiConfig apiConfig = client.config;
                    // The flag passed is true when there is no fallback context factory or verbose
                    // mode is on.
                    cloudManager.launch(activeBuildName, apiConfig.fallbackContextFactory == null || apiConfig.verbose);
                } catch (Exception ignored) {
                }
                return;
            }
            case 3: {
                ModelClient client = owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "this$0");
                try {
                    ModelLoader modelLoader = client.activeSession;
                    if (modelLoader != null) {
                        boolean hasSession;
                        // The session reference is read under the loader's lock, and the lease
                        // read happens after the lock is released. A missing loader, session,
                        // lease client or current lease skips the read.
                        synchronized (modelLoader.lock) {
                            hasSession = modelLoader.activeSession != null;
                        }
                        if (hasSession) {
                            LeaseClient leaseClient = client.coreEngine;
                            if (leaseClient != null) {
                                CoreSession currentLease = leaseClient.currentSession();
                                if (currentLease != null) {
                                    currentLease.readLeaseStatus();
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 4: {
                ModelClient client = owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "this$0");
                try {
                    client.runtime.stop();
                } catch (Exception ignored) {
                }
                return;
            }
            case 5: {
                ModelClient client = owner;
                try {
                    if (!client.closed) {
                        // Acceleration counts as allowed unless a current lease says otherwise; an
                        // absent lease client or session, or a failing check, leaves it allowed.
                        boolean isAccelAllowed = true;
                        try {
                            LeaseClient leaseClient = client.coreEngine;
                            if (leaseClient != null) {
                                CoreSession currentLease = leaseClient.currentSession();
                                if (currentLease != null) {
                                    isAccelAllowed = currentLease.isAccelAllowed();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (isAccelAllowed) {
                            // Entries matched by NoAccelFilter are dropped from the denylist
                            // before acceleration is attempted.
                            client.denylist.removeIf(new NoAccelFilter());
                            ModelLoader modelLoader = client.activeSession;
                            if (modelLoader != null) {
                                // Has its own try so a failing accelerator install still lets
                                // acceleration be scheduled below; NPU-backed or closed models are
                                // skipped.
                                try {
                                    Model acceleratedEngine = modelLoader.model;
                                    if (acceleratedEngine != null && !acceleratedEngine.closed && acceleratedEngine.status.backend != Backend.NPU) {
                                        acceleratedEngine.installAccelerator(acceleratedEngine.engine);
                                    }
                                } catch (Exception ignored) {
                                }
                                ModelInstaller modelInstaller = modelLoader.config.frontend;
                                EventBuilder currentBuild = client.readCurrentBuild();
                                if (currentBuild != null) {
                                    b.DownloadManager buildHandle = client.createManifestStore(currentBuild);
                                    Model loadedModel = modelLoader.model;
                                    String modelName = loadedModel != null ? loadedModel.name : null;
                                    // Falls back to the build named in the loader's config when no
                                    // model is loaded or the model has no name.
                                    if (modelName == null) {
                                        modelName = modelLoader.config.config.build;
                                    }
                                    client.scheduleAcceleration(buildHandle, modelInstaller, modelName, modelLoader);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 6: {
                ModelClient client = owner;
                try {
                    EventBuilder currentBuild = client.readCurrentBuild();
                    if (currentBuild != null) {
                        b.DownloadManager buildHandle = client.createManifestStore(currentBuild);
                        // The manifest is read before the NPU check, so a failed read ends the run
                        // even when NPU is not allowed.
                        ConfigSnapshot manifest = buildHandle.getManifest(false);
                        if (!client.isNpuAllowed()) {
                            return;
                        }
                        // First Android file whose role is a recitation mode.
                        java.util.List extras = manifest.extras;
                        int size = extras.size();
                        FileEntry found = null;
                        // The loop stops at the first match, so at most one entry is fetched per
                        // run.
                        for (int i = 0; i < size; i++) {
                            FileEntry fileEntry = (FileEntry) extras.get(i);
                            if (ModelClient.recitationModes.contains(fileEntry.role) && fileEntry.supportsPlatform("android")) {
                                found = fileEntry;
                                break;
                            }
                        }
                        if (found == null) {
                            return;
                        }
                        // A reported type outside networkTypes, or a failing query, leaves
                        // unknown, which still allows the fetch; only none skips it.
                        String networkType = "unknown";
                        try {
                            String reported = client.config.deviceProfile.networkType();
                            String known = null;
                            if (ModelClient.networkTypes.contains(reported)) {
                                known = reported;
                            }
                            if (known != null) {
                                networkType = known;
                            }
                        } catch (Exception ignored) {
                        }
                        if (!networkType.equals("none")) {
                            // Asks only for the one chosen entry, passing the client's cancel
                            // token.
                            buildHandle.getMissingActions(kotlin.collections.CollectionsKt.listOf(found), client.cancelToken);
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                ModelClient client = owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "this$0");
                try {
                    CloudManager cloudManager = client.runtime;
                    // 15 minutes since the last activity
                    if (((Number) cloudManager.environment.timeSource.invoke()).longValue() - cloudManager.lastActiveTime >= 900000L) {
                        cloudManager.flushTelemetry();
                    }
                    client.refreshCoreModel();
                } catch (Exception ignored) {
                }
                return;
            }
        }
    }
}
