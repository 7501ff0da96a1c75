// Stand-in for a media library's MediaCodec session whose output-release lambda R8 merged into
// app.audio2.PendingAction (kind 1); no code of the project builds that kind. Only the members it uses.
package media;

import android.media.MediaCodec;
import kotlin.reflect.KProperty;

public class MediaCodecSession {
    public static final KProperty[] delegatedProperties = new KProperty[2];
    public MediaCodec codec;
    public final Counter pendingOutputsDelegate = new Counter();

    public int getPendingOutputs() {
        return pendingOutputsDelegate.value;
    }

    public static final class Counter {
        int value;

        public void setValue(KProperty property, int value) {
            this.value = value;
        }
    }
}
