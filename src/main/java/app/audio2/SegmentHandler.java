/*
 * One Function1 class serves four callbacks for a RecordingSession, chosen by kind. Two of them
 * build segment file paths in the session directory from a segment number. The other two pass
 * finished segments to RecordingSession.writeChunk.
 */
package app.audio2;

import java.io.File;
import java.util.Arrays;

public final class SegmentHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // 0 and 2 name the .oga and .opus segment files, 1 and 3 write finished segments
    public final int kind;
    public final RecordingSession receiver;

    public SegmentHandler(RecordingSession recordingSession, int i) {
        super(1);
        this.kind = i;
        this.receiver = recordingSession;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                // The number is zero-padded to five digits, so 7 gives seg-00007.oga, and numbers
                // above 99999 simply get more digits.
                return new File(this.receiver.dir, String.format("seg-%05d", Arrays.copyOf(new Object[]{Integer.valueOf(intValue)}, 1)).concat(".oga"));
            case 1:
                OggSegment oggSegment = (OggSegment) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oggSegment, "it");
                RecordingSession.writeChunk(this.receiver, oggSegment);
                return unit;
            case 2:
                int intValue2 = ((Number) obj).intValue();
                return new File(this.receiver.dir, String.format("seg-%05d", Arrays.copyOf(new Object[]{Integer.valueOf(intValue2)}, 1)).concat(".opus"));
            // Any kind other than 0, 1 or 2 lands here and writes the segment, the same as kind 1.
            default:
                OggSegment oggSegment2 = (OggSegment) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oggSegment2, "it");
                RecordingSession.writeChunk(this.receiver, oggSegment2);
                return unit;
        }
    }
}
