package app.audio;

import app.zenbenex.ComputeMode;
import app.zenbenex.Head;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a recognizer is opened with: the context, the sample rate of the audio that will be pushed,
 * the heads to report and the backend.
 */
public final class AudioLoader {
    public String context;
    public int sampleRate = 16000;
    public List<String> heads = List.of(Head.LOG_PROBS.id);
    public ComputeMode backend = ComputeMode.AUTO;

    /** Fails with IllegalArgumentException when a head name is not a head of the model. */
    public void validate() {
        tags();
    }

    /** The heads as a set, in the order given. */
    public Set<Head> tags() {
        Set<Head> set = new LinkedHashSet<>();
        for (String name : heads) {
            Head head = Head.find(name);
            if (head == null) {
                throw new IllegalArgumentException(name + " is not a head");
            }
            set.add(head);
        }
        return set;
    }
}
