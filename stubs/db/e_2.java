// Stand-in for the otaliastudios Transcoder's TrackStrategy, under the name its callers use: a = createOutputFormat
// (merges the input formats into the output format and answers the track status).
package db;

import android.media.MediaFormat;

import java.util.List;

public interface e_2 {
    oa.b_2 a(List<MediaFormat> inputFormats, MediaFormat outputFormat);
}
