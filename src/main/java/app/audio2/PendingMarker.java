package app.audio2;

/** One per take in a segment; it carries nothing yet. */
public final class PendingMarker {
}
