/*
 * Static JNI entry points into the native core. Most calls take a long handle, the type of value
 * create returns, while the stream and model calls take their own long values from streamCreate,
 * streamCreateOn or modelOpen. destroy, streamDestroy and modelClose take those values back. Many
 * calls report errors through an int return code or an int[] status argument, and several fill
 * long[] or double[] arrays passed in as out parameters.
 */
package ai.quaroren.tajweedformer.core;

public final class CoreNative {
    public static final native int accelAllowed(long handle);

    public static final native String accelPrepare(long handle, long model, String path, String options, int[] status);

    public static final native int accelRelease(long handle);

    public static final native String attestSig(long handle, String challenge, int[] status);

    public static final native int bind(String name);

    public static final native byte[] calibration(long handle);

    public static final native int chunkMs(long handle);

    /**
     * Takes a host object, a bundle with its signature, file paths, a saved state blob, flags and
     * a level; it returns a long of the kind that the handle parameters in this class take.
     */
    public static final native long create(Object host, byte[] bundle, byte[] signature, String[] paths, byte[] state,
            int flags, int level, int[] status);

    public static final native int daysJudged(long handle, long day, int judged, int total);

    public static final native int daysMark(long handle, long day, long value);

    public static final native long[] daysRead(long handle);

    public static final native int daysSeal(long handle, long day);

    public static final native int daysTrendSent(long handle, long day);

    /**
     * Each handle from create should reach destroy once, and should not be used after that.
     */
    public static final native void destroy(long handle);

    public static final native int detail(long handle);

    public static final native int install(long handle, byte[] data, String name);

    /**
     * The lease bytes arrive with their signature and an id; out is an array the native side
     * writes results into.
     */
    public static final native int leaseAccept(long handle, byte[] lease, byte[] signature, String id, long[] out);

    public static final native String[] leaseAsk(long handle, String deviceId, String nonce, int[] status);

    public static final native int leaseAttempt(long handle, int attempt);

    public static final native int leaseGrace(long handle, long[] out);

    public static final native int leasePiece(long handle, byte[] piece);

    public static final native void modelClose(long model);

    /**
     * Takes raw model bytes plus the backend, thread count, chunk length in milliseconds, head
     * count and flags; the returned long is the model argument that accelPrepare and modelClose
     * take.
     */
    public static final native long modelOpen(long handle, byte[] model, String name, int backend, int threads,
            int chunkMs, int heads, int flags, int[] status);

    public static final native String notice();

    public static final native int recitedBegin(long handle, long day);

    public static final native int recitedDone(long handle, int ayah, long[] totals, int[] status);

    public static final native int recitedFeed(long handle, int[] tokens, int count);

    public static final native int recitedFeedStream(long handle, long stream);

    public static final native int recitedFinish(long handle, long stream, int ayah, int[] status);

    public static final native int recitedIndex(long handle, byte[] index);

    public static final native int recitedOpen(long handle, long[] out);

    public static final native int recitedReported(long handle, long day);

    public static final native int recitedTotals(long handle, long[] totals);

    public static final native int referenceAyahCount(long handle, int surah);

    public static final native int[][] referenceExpected(long handle, int surah, int ayah, int[] status);

    public static final native int refusalAccept(long handle, byte[] refusal, String id);

    public static final native void setRoots(long handle, String filesDir, String cacheDir, String modelDir);

    public static final native int streamBackend(long stream);

    public static final native long streamCreate(long handle, int[] status);

    /**
     * Unlike streamCreate, this takes an explicit backend; streamBackend reads back the backend a
     * stream uses.
     */
    public static final native long streamCreateOn(long handle, int backend, int[] status);

    public static final native void streamDestroy(long stream);

    public static final native int streamFinish(long stream);

    public static final native int streamFrames(long stream);

    public static final native float[][] streamHeads(long stream, int start, int count);

    /**
     * Only samples[offset] through samples[offset + length - 1] are passed on, so a caller can
     * reuse one large buffer.
     */
    public static final native int streamPush(long stream, float[] samples, int offset, int length);

    public static final native void streamReset(long stream);

    public static final native int streamSetHeads(long stream, int heads);

    /**
     * Like leaseGrace and leaseAccept, this returns an int code and fills the caller's long[] out.
     */
    public static final native int tick(long handle, long[] out);

    public static final native int tokenCount(long handle);

    public static final native String tokenName(long handle, int index);

    public static final native int usage(long handle, double[] out);

    public static final native String version();
}
