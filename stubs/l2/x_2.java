// Stand-in for media3's MediaCodecUtil.MediaCodecListCompat (androidx.media3.exoplayer.mediacodec), under the
// name its callers use: i = getCodecCount, b = getCodecInfoAt, r = secureDecodersExplicit,
// p = isFeatureSupported, h = isFeatureRequired.
package l2;

import android.media.MediaCodecInfo;

public interface x_2 {
    int i();

    MediaCodecInfo b(int index);

    boolean r();

    boolean p(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean h(String feature, MediaCodecInfo.CodecCapabilities capabilities);
}
