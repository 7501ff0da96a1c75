package app.audio2;

import java.io.File;
import java.util.Arrays;

/**
 * One class serves four roles, chosen by kind when the instance is built; the role never changes
 * afterwards.
 */
public final class SegmentHandler extends gd.k implements fd.c_2 {
    // 0 and 2 name the .oga and .opus segment files, 1 and 3 write finished segments
    public final int kind;
    public final RecordingSession receiver;

    public SegmentHandler(RecordingSession recordingSession, int i) {
        super(1);
        this.kind = i;
        this.receiver = recordingSession;
    }

    @Override
    public final Object a(Object obj) {
        rc.u_2 unit = rc.u_2.a;
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                // The index is zero-padded to five digits, so 7 gives seg-00007.oga. Indices above
                // 99999 make wider names that no longer sort by text.
                return new File(this.receiver.dir, String.format("seg-%05d", Arrays.copyOf(new Object[]{Integer.valueOf(intValue)}, 1)).concat(".oga"));
            case 1:
                OggSegment oggSegment = (OggSegment) obj;
                gd.j_2.e(oggSegment, "it");
                // Records the segment's marker for the session and returns unit, so the encoder
                // gets no value back.
                RecordingSession.writeChunk(this.receiver, oggSegment);
                return unit;
            case 2:
                int intValue2 = ((Number) obj).intValue();
                return new File(this.receiver.dir, String.format("seg-%05d", Arrays.copyOf(new Object[]{Integer.valueOf(intValue2)}, 1)).concat(".opus"));
            default:
                OggSegment oggSegment2 = (OggSegment) obj;
                gd.j_2.e(oggSegment2, "it");
                RecordingSession.writeChunk(this.receiver, oggSegment2);
                return unit;
        }
    }
}
