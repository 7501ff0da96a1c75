/*
 * Holds a model client and an installer and, by kind, answers one of two questions about a named
 * accelerator context. Kind 0 maps a string to a reason acceleration is denied, or to null. Any
 * other kind builds a CoreConfig for that context, and returns null whenever the build report, the
 * resolved folder or any required file is missing.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.LeaseStore;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import ai.quaroren.tajweedformer.core.FolderInfo;
import ai.quaroren.tajweedformer.core.CoreConfig;
import ai.quaroren.tajweedformer.core.FlutterBundle;
import ai.quaroren.tajweedformer.core.Resolution;
import app.cloud.CloudManager;
import device.ContextFactory;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

public final class RecitationLambda extends Lambda implements Function1 {
    /**
     * 0 selects the deny-reason lookup; any other value builds a config.
     */
    public final int kind;
    public final ModelClient session;
    public final ModelInstaller snapshot;

    public RecitationLambda(ModelClient downloadConfig, ModelInstaller modelInstaller, int kind) {
        super(1);
        this.kind = kind;
        this.session = downloadConfig;
        this.snapshot = modelInstaller;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "s");
                ModelClient config = this.session;
                ConfigSnapshot manifest = this.snapshot.build;
                ApiConfig settings = config.config;
                String result = null;
                try {
                    // A forced-backend reason short-circuits the lookup, e.g. reason "x" returns
                    // "denylist (x)" without asking for a deny reason.
                    String reason = config.runtime.forcedBackend(manifest.description);
                    if (reason != null) {
                        return "denylist (" + reason + ")";
                    }
                    CloudManager runtime = config.runtime;
                    String tag = settings.deviceLabel;
                    // The key is "npu:" followed by the input, and an empty device label is passed
                    // as null.
                    result = runtime.accelerationDenyReason("npu:".concat(str), manifest.description, tag.length() == 0 ? null : tag,
                            settings.appConfig.storage.model, str);
                } catch (Exception unused) {
                }
                // Stays null when either runtime call throws; those exceptions are not rethrown.
                return result;
            }
            default: {
                String ctx = (String) obj;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                ModelClient config = this.session;
                ModelInstaller installer = this.snapshot;
                String buildId = config.config.osBuildReport;
                // Without an OS build report there is no config; the report also becomes the
                // middle part of the lookup key.
                if (buildId == null) {
                    return null;
                }
                FlutterBundle resolution = config.resolveAcceleration(installer, ctx);
                Resolution model = (Resolution) resolution.extra;
                if (model == null) {
                    return null;
                }
                FolderInfo source = model.folder;
                List files = (List) resolution.entryPoint;
                // A resolution with no folder, or with an empty file list, yields null.
                if (source == null || files.isEmpty()) {
                    return null;
                }
                // Every listed file must already be installed.
                Iterator iterator = files.iterator();
                while (iterator.hasNext()) {
                    if (!installer.isInstalled((FileEntry) iterator.next())) {
                        return null;
                    }
                }
                String path = source.dir.getPath();
                ConfigSnapshot manifest = installer.build;
                // For build "b7" and context "ctx1" the key is "npu:b7:ctx1". Cached edits are
                // read only once the manifest reports loaded; otherwise null is passed.
                String key = "npu:" + buildId + ":" + ctx;
                ConfigRecord cached = null;
                if (manifest.getLoaded()) {
                    cached = (ConfigRecord) manifest.getTokenEdits().get(key);
                }
                // Each callback captures the client; ResultCallback kind 0 forwards promotion info
                // to the telemetry queue and ignores failures.
                return new CoreConfig(buildId, path, cached, new ContextFactory(config, installer),
                        (LeaseStore) config.records.getValue(), new ResultCallback(config, 0),
                        new ServiceProbe(config, 2), config.config.osName,
                        config.config.appConfig.timeSource, source.library, new ServiceProbe(config, 3),
                        new GlDrawLambda(config, installer, ctx, 1));
            }
        }
    }
}
