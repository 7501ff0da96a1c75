package app.audio2;



/**
 * Declares no members; it marks a piece that is there but cannot be read.
 */
public final class BufferedPayload extends ReadResult {
}
