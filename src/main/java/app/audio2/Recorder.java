package app.audio2;

/** What a segment records into: the open RecordingSession of a take. */
public interface Recorder {
}
