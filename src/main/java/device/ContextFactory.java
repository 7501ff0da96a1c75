package device;

import ai.quaroren.tajweedformer.core.ModelInstaller;
import app.zenbenex.FileEntry;
import app.zenbenex.ModelClient;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The golden clips CoreConfig keeps as memoryInfo (RecitationLambda builds it for a client and an
 * installer): invoking it reads the build's plain self-test clips (".s16", 16-bit little-endian
 * PCM, under the build folder) as (name, samples in [-1, 1)) pairs, the form the golden run takes.
 */
public final class ContextFactory implements kotlin.jvm.functions.Function0 {
    public final ModelClient client;
    public final ModelInstaller installer;

    public ContextFactory(ModelClient client, ModelInstaller installer) {
        this.client = client;
        this.installer = installer;
    }

    @Override
    public Object invoke() {
        List clips = new ArrayList();
        for (FileEntry e : installer.build.extras) {
            String path = e.resolvedPath();
            if (!"selftest".equals(e.role) || !path.endsWith(".s16")) {
                continue;
            }
            try {
                ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(installer.root, path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
                float[] samples = new float[buf.remaining() / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = buf.getShort() / 32768f;
                }
                clips.add(new kotlin.Pair(new File(path).getName(), samples));
            } catch (java.io.IOException ignored) {
                // a clip that cannot be read is left out
            }
        }
        return clips;
    }
}
