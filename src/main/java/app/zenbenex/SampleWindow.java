package app.zenbenex;

import java.util.ArrayList;
import java.util.List;

/**
 * Speech and silence over the frames seen so far (40 ms each): speech starts at the first speech
 * frame and ends once silenceMs of silence follow the last speech frame.
 */
public final class SampleWindow {
    public final int silenceMs;
    /** One flag a frame, true for speech. */
    public final ArrayList history = new ArrayList();
    /** The last speech frame, -1 before any. */
    public int position = -1;
    /** True while in speech. */
    public boolean pending;

    public SampleWindow(int silenceMs) {
        this.silenceMs = silenceMs;
    }

    /** Appends the frames' flags; speech starts and ends are added to events unless it is null. */
    public void update(boolean[] flags, List events) {
        for (boolean speech : flags) {
            int frame = history.size();
            history.add(speech);
            if (speech) {
                if (!pending && events != null) {
                    events.add(new TimeValue(frame * 40L));
                }
                pending = true;
                position = frame;
            } else if (pending && (frame - position) * 40L >= silenceMs) {
                pending = false;
                if (events != null) {
                    events.add(new RangeResult((position + 1) * 40L, (frame - position) * 40L));
                }
            }
        }
    }
}
