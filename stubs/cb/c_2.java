// Stand-in for the otaliastudios Transcoder's DataSource, under the name its callers use: e = getTrackFormat,
// f = selectTrack, j = canReadTrack, i = readTrack(chunk), k = releaseTrack (of the selected track),
// c = deinitialize.
package cb;

import android.media.MediaFormat;

public interface c_2 {
    MediaFormat e(oa.c_2 type);

    void f(oa.c_2 type);

    boolean j(oa.c_2 type);

    void i(b_2 chunk);

    void k();

    void c();
}
