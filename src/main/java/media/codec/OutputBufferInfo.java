/*
 * Immutable record of a codec output buffer together with the size, presentation time and flags
 * taken from MediaCodec.BufferInfo.
 */
package media.codec;

import android.media.MediaCodec;

import shared.Buffer2;

public final class OutputBufferInfo {
    public final Buffer2 buffer;
    public final int flags;
    public final long presentationTimeUs;
    public final int size;

    /**
     * The three values are copied at construction, so later changes to the BufferInfo object don't
     * affect this record.
     */
    public OutputBufferInfo(Buffer2 buffer2, MediaCodec.BufferInfo bufferInfo) {
        this.buffer = buffer2;
        this.size = bufferInfo.size;
        this.presentationTimeUs = bufferInfo.presentationTimeUs;
        this.flags = bufferInfo.flags;
    }
}
