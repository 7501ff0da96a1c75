// Stand-in for a media3 decoder output buffer (androidx.media3.decoder.DecoderOutputBuffer), under the name its
// callers use; callers only pass it on.
package media;

public class DecodedAudio {
}
