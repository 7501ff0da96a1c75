package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreOptions;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import ai.quaroren.tajweedformer.core.ModelSource;
import ai.quaroren.tajweedformer.core.NpuSession;
import ai.quaroren.tajweedformer.core.ResolvedModel;
import ai.quaroren.tajweedformer.core.Resolution;
import app.cloud.CloudManager;
import app.factory.ContextFactory;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

/**
 * Function1 whose kind picks the job: kind 0 maps a key to a block reason (null when not blocked),
 * and any other kind builds an NpuSession for a context, or returns null when it cannot.
 */
public final class RecitationLambda extends Lambda implements Function1 {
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
                ModelManifest manifest = this.snapshot.manifest;
                ModelSettings settings = config.settings;
                String result = null;
                // Any failure while looking up a reason is swallowed, so an exception reads as
                // "not blocked" and returns null.
                try {
                    String reason = config.runtime.denylistReason(manifest.modelId);
                    if (reason != null) {
                        // A denylisted model id wins over every other block reason and is reported
                        // with its reason in parentheses.
                        return "denylist (" + reason + ")";
                    }
                    CloudManager runtime = config.runtime;
                    String tag = settings.deviceTag;
                    // An empty device tag is passed as null, never as an empty string.
                    result = runtime.blockReason("npu:".concat(str), manifest.modelId, tag.length() == 0 ? null : tag,
                            settings.environment.device.soc, str);
                } catch (Exception unused) {
                }
                return result;
            }
            default: {
                String ctx = (String) obj;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                ModelClient config = this.session;
                ModelInstaller installer = this.snapshot;
                String buildId = config.settings.npuBuildId;
                // Without an NPU build id no session can be made, so resolution is skipped.
                if (buildId == null) {
                    return null;
                }
                Resolution resolution = config.resolve(installer, ctx);
                ResolvedModel model = (ResolvedModel) resolution.model;
                if (model == null) {
                    return null;
                }
                ModelSource source = model.source;
                List files = (List) resolution.files;
                // A missing source and an empty file list both mean there is nothing to load.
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
                String path = source.location.getPath();
                ModelManifest manifest = installer.manifest;
                // Cache key joins build id and context, e.g. build "b7" with context "c1" gives
                // "npu:b7:c1".
                String key = "npu:" + buildId + ":" + ctx;
                BuildRecord cached = null;
                // Cached build records are read only once the manifest has loaded them; until then
                // the session starts with no cached record.
                if (manifest.buildsLoaded) {
                    cached = (BuildRecord) manifest.builds.get(key);
                }
                return new NpuSession(buildId, path, cached, new ContextFactory(config, installer),
                        (CoreOptions) config.coreOptions.getValue(), new ResultCallback(config, 0),
                        new DownloadConfigHook(config, 2), config.settings.npuLabel,
                        config.settings.environment.listener, source.label, new DownloadConfigHook(config, 3),
                        new ContextHook(config, installer, ctx, 1));
            }
        }
    }
}
