package app.util;

import app.zenbenex.media.DownloadCoordinator;
import java.io.Closeable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;

import app.zenbenex.Head;
import app.zenbenex.HeadWeights;
import app.zenbenex.ConfigSnapshot;
import app.zenbenex.DetailedException;
import app.zenbenex.InvalidArgumentException;
import app.zenbenex.ModelBundle2;
import app.zenbenex.ZenbenexError;

import app.tasks.AsyncReceiverJob;

import app.cloud.ErrorClassifier;
import app.cloud.CloudManager;
import app.cloud.ReportCodec;
import app.cloud.ErrorCause;

import errors.ErrorDetails;

import channels.ChannelMode;
import channels.ScopedChannel;

import kotlin.reflect.KClassifier;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;


import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CompletableJob;

import decoder.DecoderInput;



import extractor.Found;

import fileprovider.UriProvider;

import flows.FlowOptions;

import logging.LogHelper;

import types.ReservedNames;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import workers.AppInfo;
import workers.UploadFiles;

import workdb.WorkDbConstants;

import media.CacheEntry;
import media.DecodedAudio;

import mediautil.Checks;
import mediautil.ParsableBytes;

import kotlin.Pair;


import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.CoroutineScope;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlin.reflect.KType;

import wav.WavChunk;

/**
 * Mixed static helpers, plus an abstract decode contract in which subclasses supply decodeBuffer
 * and writeBytes.
 */
public abstract class AppUtils {
    public static Context appContext;
    public static Boolean debugEnabled;

    /**
     * Returns null for a missing key, a non-numeric value, NaN, a fraction or a value out of
     * range; for example 3.0 gives 3, while 2.5 and -1 give null.
     */
    public static final Integer getIntFromMap(String key, Map map) {
        Number number;
        Object value = map.get(key);
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            number = null;
        }
        if (number != null) {
            double dDoubleValue = number.doubleValue();
            Double dValueOf = Double.valueOf(dDoubleValue);
            // only whole numbers from 0 to 1,000,000 are accepted
            if (!(dDoubleValue >= 0.0d) || dDoubleValue != Math.floor(dDoubleValue) || !(dDoubleValue <= 1000000.0d)) {
                dValueOf = null;
            }
            if (dValueOf != null) {
                return Integer.valueOf((int) dValueOf.doubleValue());
            }
            return null;
        }
        return null;
    }

    public static ScopedChannel newTaskQueue(String name) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CoroutineDispatcher ioContext = Dispatchers.getIO();
        // The scope gets its own fresh job, so cancelling it does not reach any other scope.
        CompletableJob jobCreateJob = JobKt.Job((Job) null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(ioContext.plus(jobCreateJob));
        return new ScopedChannel(name, ChannelMode.mode, scope);
    }

    public static final void finishTask(ZenbenexError zenbenexError) {
        // The flag flips only once, so an error is reported at most once even if several threads
        // finish it together.
        if (zenbenexError.reported.compareAndSet(false, true)) {
            try {
                // forces the lazily built details to be computed
                zenbenexError.lazyDetails.getValue();
            } catch (Throwable unused) {
            }
            // Reporting is best effort: nothing is sent while CloudManager.instance is null, and
            // any failure is swallowed so finishing a task never throws.
            try {
                CloudManager cloudManager = CloudManager.instance;
                if (cloudManager != null) {
                    cloudManager.recordIssue(ErrorDetails.describe(zenbenexError), zenbenexError.code);
                }
            } catch (Throwable unused2) {
            }
        }
    }

    /**
     * A requested name must be shipped or this throws. An unshipped fallback is ignored without
     * error, and the config's build value is used instead.
     */
    public static String resolveContextName(ModelBundle2 model, String requested, String fallback) throws InvalidArgumentException {
        Intrinsics.checkNotNullParameter(model, "model");
        ConfigSnapshot configSnapshot = model.config;
        java.util.List arrayList = configSnapshot.entries;
        String shipped = null;
        if (requested != null) {
            if (!arrayList.contains(requested)) {
                throw new InvalidArgumentException("context", requested + " is not shipped (" + arrayList + ")");
            }
            return requested;
        }
        if (fallback != null) {
            if (arrayList.contains(fallback)) {
                shipped = fallback;
            }
            if (shipped != null) {
                return shipped;
            }
        }
        return configSnapshot.build;
    }

    /**
     * Walks chunk by chunk until the id matches. Every skipped chunk is logged.
     */
    public static WavChunk findWavChunk(int chunkId, Found found, ParsableBytes parsableBytes) throws CacheEntry {
        long size;
        int id;
        long jSkip;
        WavChunk wavChunk = WavChunk.read(found, parsableBytes);
        while (true) {
            size = wavChunk.size;
            id = wavChunk.id;
            if (id == chunkId) {
                return wavChunk;
            }
            LogHelper.logValue(id, "Ignoring unknown WAV chunk: ", "WavHeaderReader");
            // chunk header plus data, padded to an even length
            jSkip = size + 8;
            if (size % 2 != 0) {
                jSkip++;
            }
            // skipBytes takes an int, so a skip that does not fit in one is reported as an error
            // rather than truncated.
            if (jSkip > 2147483647L) {
                break;
            }
            found.skipBytes((int) jSkip);
            wavChunk = WavChunk.read(found, parsableBytes);
        }
        throw CacheEntry.create("Chunk is too large (~2GB+) to skip; id: " + id);
    }

    public static int getResourceIdFromAttr(Context context, int attr) {
        // The TypedArray must be recycled after the read. -1 is returned when the attribute has no
        // resource.
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = typedArrayObtainStyledAttributes.getResourceId(0, -1);
        typedArrayObtainStyledAttributes.recycle();
        return resourceId;
    }

    /**
     * Reads to end of stream into a queue of growing chunks and copies them only once at the end.
     */
    public static byte[] readAllBytes(InputStream byteInput) throws IOException {
        ArrayDeque arrayDeque = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first chunk is always 128 bytes.
        int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int total = 0;
        // The cap is Integer.MAX_VALUE - 8 bytes. Reaching it ends the loop without a final
        // end-of-stream check.
        while (total < 2147483639) {
            int chunkSize = Math.min(bufferSize, 2147483639 - total);
            byte[] chunk = new byte[chunkSize];
            arrayDeque.add(chunk);
            int offset = 0;
            while (offset < chunkSize) {
                int remaining = chunkSize - offset;
                int read = byteInput.read(chunk, offset, remaining);
                // The last chunk may be only partly filled; concatChunks trims it by using total.
                if (read == -1) {
                    return concatChunks(arrayDeque, total);
                }
                offset += read;
                total += read;
            }
            long currentSize = bufferSize;
            // Sizes grow by four below 4096 and by two after, so 128, 512, 2048, 8192, 16384 and
            // so on.
            long nextSize = currentSize * (bufferSize < 4096 ? 4 : 2);
            if (nextSize > 2147483647L) {
                bufferSize = Integer.MAX_VALUE;
            } else if (nextSize < -2147483648L) {
                bufferSize = Integer.MIN_VALUE;
            } else {
                bufferSize = (int) nextSize;
            }
        }
        // At the cap, one extra byte is read to tell an input of exactly that size from a larger
        // one.
        if (byteInput.read() == -1) {
            return concatChunks(arrayDeque, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }

    public static final void applyDefaultCause(ZenbenexError zenbenexError, String hostRole, boolean flag) {
        ErrorCause errorCause = zenbenexError.cachedDetails;
        // Only fills in a missing host role on existing details; details that are absent or
        // already have a role stay as they are.
        if (errorCause != null && errorCause.hostRole == null) {
            zenbenexError.cachedDetails = ErrorCause.copy(errorCause, null, null, hostRole, flag, 63);
        }
    }

    public static final Bundle buildSignInBundle(String serverClientId, String hostedDomainFilter, String nonce) {
        // Only the client id is required. Nonce and domain filter may be null and are stored as
        // such.
        Intrinsics.checkNotNullParameter(serverClientId, "serverClientId");
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", nonce);
        bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", hostedDomainFilter);
        // Auto-select is always switched on for this request.
        bundle.putBoolean("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED", true);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE", "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL");
        return bundle;
    }

    public static final ExecutorService newDefaultExecutor(boolean flag) {
        // The thread count is availableProcessors - 1, clamped to 2..4; for example 8 cores give
        // 4, 4 cores give 3 and 1 core gives 2.
        ExecutorService executorServiceNewFixedThreadPool = Executors.newFixedThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), new AppInfo(flag));
        Intrinsics.checkNotNullExpressionValue(executorServiceNewFixedThreadPool, "newFixedThreadPool(...)");
        return executorServiceNewFixedThreadPool;
    }

    public static void setFailure(ZenbenexError zenbenexError, String kind, String reason, Integer statusCode, String detail, int mask) {
        // Mask bits 4 and 8 drop statusCode and detail, whatever the caller passed.
        if ((mask & 4) != 0) {
            statusCode = null;
        }
        if ((mask & 8) != 0) {
            detail = null;
        }
        Intrinsics.checkNotNullParameter(reason, "reason");
        // Only the first failure is recorded; later calls leave the existing details unchanged.
        if (zenbenexError.cachedDetails == null) {
            // only HTTP-like status codes are kept
            if (statusCode != null) {
                // Codes outside 100..599 are dropped; for example 404 is kept and 42 becomes null.
                if (100 > statusCode.intValue() || statusCode.intValue() >= 600) {
                    statusCode = null;
                }
            } else {
                statusCode = null;
            }
            String strExceptionName = ErrorClassifier.exceptionName(zenbenexError);
            zenbenexError.cachedDetails = new ErrorCause(kind, reason, statusCode, strExceptionName, ErrorClassifier.matchPattern(detail, ErrorClassifier.codePattern), null, null, 192);
        }
    }

    public static boolean isWavStream(Found found) {
        ParsableBytes parsableBytes = new ParsableBytes(8);
        // "RIFF" or "RF64"
        int chunkId = WavChunk.read(found, parsableBytes).id;
        if (chunkId != 1380533830 && chunkId != 1380333108) {
            return false;
        }
        // The 8-byte buffer is reused for the 4-byte form type, so the position must be reset
        // before readInt.
        found.readFully(parsableBytes.data, 0, 4);
        parsableBytes.setPosition(0);
        // "WAVE"
        int formType = parsableBytes.readInt();
        if (formType == 1463899717) {
            return true;
        }
        Checks.logWarning("WavHeaderReader", "Unsupported form type: " + formType);
        return false;
    }

    /**
     * With no pending cause, a close failure propagates. With one, the close failure is attached
     * as suppressed so the original error is not masked.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeFailure) {
                    cause.addSuppressed(closeFailure);
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows checked throwables unchanged without wrapping them.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Only IOException is ignored; other exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * totalLength is the number of valid bytes across the queued chunks, in queue order. The queue
     * is emptied as it is read.
     */
    public static byte[] concatChunks(ArrayDeque arrayDeque, int totalLength) {
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) arrayDeque.remove();
        // A single exactly full chunk is returned without copying.
        if (first.length == totalLength) {
            return first;
        }
        int length = totalLength - first.length;
        // copyOf also truncates. If the first chunk is longer than totalLength, for example 100
        // bytes read into a 128-byte chunk, length goes negative and the loop is skipped.
        byte[] bArrCopyOf = Arrays.copyOf(first, totalLength);
        while (length > 0) {
            byte[] next = (byte[]) arrayDeque.remove();
            int count = Math.min(length, next.length);
            System.arraycopy(next, 0, bArrCopyOf, totalLength - length, count);
            length -= count;
        }
        return bArrCopyOf;
    }

    /**
     * Joins per-chunk weights in list order. The merged count is the sum of every chunk's
     * valuesPerHead.
     */
    public static HeadWeights mergeChunks(List chunks) {
        Intrinsics.checkNotNullParameter(chunks, "chunks");
        Iterator it = chunks.iterator();
        int i = 0;
        while (it.hasNext()) {
            i += ((HeadWeights) it.next()).valuesPerHead;
        }
        List classRef = Head.entries;
        ArrayList arrayList = new ArrayList();
        Iterator indexedIterator = classRef.iterator();
        // keep only the heads that every chunk has
        headLoop:
        while (indexedIterator.hasNext()) {
            Object next = indexedIterator.next();
            Head head = (Head) next;
            // An empty list keeps no heads at all, rather than every head by vacuous truth, so the
            // result is empty with null values.
            if (!chunks.isEmpty()) {
                if (!chunks.isEmpty()) {
                    Iterator it2 = chunks.iterator();
                    while (it2.hasNext()) {
                        if (!((HeadWeights) it2.next()).hasHead(head)) {
                            continue headLoop;
                        }
                    }
                }
                arrayList.add(next);
            }
        }
        HashMap map = new HashMap();
        int size = arrayList.size();
        int i2 = 0;
        while (i2 < size) {
            Object obj = arrayList.get(i2);
            i2++;
            Head head2 = (Head) obj;
            // Head code 40 holds count * stride floats; every other head holds twice that.
            float[] fArr = new float[(head2.frameMs == 40 ? i : i * 2) * head2.classes];
            int i3 = 0;
            for (HeadWeights headWeights : (List<HeadWeights>) chunks) {
                float[] values = headWeights.getValues(head2);
                Intrinsics.checkNotNull(values);
                ArraysKt.copyInto(values, fArr, i3, 0, values.length);
                i3 += values.length;
            }
            map.put(head2, fArr);
        }
        float[] fArr2 = null;
        // the shared values are only merged when every chunk has them
        valuesCheck:
        if (!chunks.isEmpty()) {
            if (!chunks.isEmpty()) {
                Iterator it3 = chunks.iterator();
                while (it3.hasNext()) {
                    if (((HeadWeights) it3.next()).values == null) {
                        break valuesCheck;
                    }
                }
            }
            // Shared values take five floats per merged entry.
            float[] fArr3 = new float[i * 5];
            int i4 = 0;
            for (HeadWeights headWeights2 : (List<HeadWeights>) chunks) {
                float[] fArr4 = headWeights2.values;
                Intrinsics.checkNotNull(fArr4);
                ArraysKt.copyInto(fArr4, fArr3, i4, 0, fArr4.length);
                i4 += headWeights2.values.length;
            }
            fArr2 = fArr3;
        }
        return new HeadWeights(i, map, fArr2);
    }

    public static boolean copyRawResourceToFile(File tempFile, Resources resources, int resourceId) {
        InputStream inputStreamOpenRawResource = null;
        try {
            inputStreamOpenRawResource = resources.openRawResource(resourceId);
            // The resource stream is closed even if the copy throws. Errors while closing are
            // ignored.
            return copyStreamToFile(tempFile, inputStreamOpenRawResource);
        } finally {
            if (inputStreamOpenRawResource != null) {
                try {
                    inputStreamOpenRawResource.close();
                } catch (IOException unused) {
                }
            }
        }
    }

    /**
     * Overwrites the file rather than appending. The input stream is left open for the caller to
     * close. Returns false, after logging, on any IOException.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed only for this copy; the previous StrictMode policy is restored
        // in finally.
        StrictMode.ThreadPolicy threadPolicyAllowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        Closeable closeable = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            closeable = fileOutputStream;
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException unused) {
                }
            }
            StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskWrites);
        }
    }

    public static final boolean openFileWithIntent(Activity activity, String filePathOrUriString, String mimeType) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(filePathOrUriString, "filePathOrUriString");
        // Any string without a content or file scheme is treated as a local path.
        Uri uri = Uri.parse(filePathOrUriString);
        Intent intent = new Intent("android.intent.action.VIEW");
        try {
            String scheme = uri.getScheme();
            // plain file paths are shared through the file provider
            intent.setDataAndType(!Intrinsics.areEqual(scheme, "content") && !Intrinsics.areEqual(uri.getScheme(), "file")
                    ? UriProvider.getUri(activity, activity.getPackageName() + ".com.bbflight.background_downloader.fileprovider", new File(filePathOrUriString))
                    : uri, mimeType);
            // new task, grant read and write URI permission
            intent.addFlags(268435459);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.i("BackgroundDownloader", "Failed to open file " + filePathOrUriString + ": " + e);
            return false;
        }
    }

    public static boolean equalsNullable(Object first, Object second) {
        // Two nulls are equal; null is never equal to a non-null value.
        return first == second || (first != null && first.equals(second));
    }

    public static final FloatBuffer allocateFloatBuffer(int size) {
        // Allocates four bytes per float, in native byte order, so native code reading the direct
        // buffer sees the same float values.
        ByteBuffer byteBufferOrder = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder());
        ((Buffer) byteBufferOrder).limit(byteBufferOrder.capacity());
        FloatBuffer floatBufferAsFloatBuffer = byteBufferOrder.asFloatBuffer();
        Intrinsics.checkNotNullExpressionValue(floatBufferAsFloatBuffer, "byteBuffer(size * Egloo.SIZE_OF_FLOAT).asFloatBuffer()");
        return floatBufferAsFloatBuffer;
    }

    /**
     * Returns attr itself, not the resolved resource id, when the theme resolves it to a resource;
     * otherwise returns defaultAttr.
     */
    public static int resolveAttrOrDefault(Context context, int attr, int defaultAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId != 0 ? attr : defaultAttr;
    }

    public static final KClassifier unwrapNullableType(KType typeRef) {
        Intrinsics.checkNotNullParameter(typeRef, "<this>");
        if (typeRef instanceof ReservedNames) {
            return unwrapNullableType(((ReservedNames) typeRef).inner);
        }
        return typeRef.getClassifier();
    }

    public static SharedPreferences getAppPreferences(Context context) {
        // Mode 0 is private. The name follows the packageName + "_preferences" pattern used for
        // default shared preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    /**
     * The classifier must be a ClassHolder. Primitives map to their wrapper classes, and any other
     * class is returned unchanged.
     */
    public static final Class getBoxedClass(KClassifier classifier) {
        Intrinsics.checkNotNullParameter(classifier, "<this>");
        Class<?> javaClass = ((ClassBasedDeclarationContainer) classifier).getJClass();
        if (javaClass.isPrimitive()) {
            String name = javaClass.getName();
            // Each hash is matched and then confirmed with equals, so a hash collision cannot
            // return the wrong wrapper.
            switch (name.hashCode()) {
                case -1325958191:
                    if (name.equals("double")) {
                        return Double.class;
                    }
                    break;
                case 104431:
                    if (name.equals("int")) {
                        return Integer.class;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        return Byte.class;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        return Character.class;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        return Long.class;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        return Void.class;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        return Boolean.class;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        return Float.class;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        return Short.class;
                    }
                    break;
            }
        }
        return javaClass;
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids in the name keep concurrent callers apart. createNewFile fails if
        // the file exists, so each caller gets its own file.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        // Gives up after 100 taken names and returns null, as it also does when there is no cache
        // dir.
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
            }
        }
        return null;
    }

    public static void goAsyncLaunch(BroadcastReceiver broadcastReceiver, FlowOptions flowOptions) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CompletableJob jobCreateJob = JobKt.Job((Job) null);
        CoroutineScope coroutineScopeImplCreateScope = CoroutineScopeKt.CoroutineScope(jobCreateJob.plus(dispatcher));
        // goAsync must be called while onReceive is running; the pending result is handed to the
        // launched job.
        BuildersKt.launch(coroutineScopeImplCreateScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AsyncReceiverJob(flowOptions, coroutineScopeImplCreateScope, broadcastReceiver.goAsync(), null));
    }

    public static String interleaveStrings(String first, String second) {
        // first must be as long as second or one char longer; for example "ace" and "bd" give
        // "abcde".
        if (first.length() - second.length() < 0 || first.length() - second.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(second.length() + first.length());
        for (int i = 0; i < first.length(); i++) {
            sb.append(first.charAt(i));
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }
        return sb.toString();
    }

    public static final void migrateWorkDatabase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File databasePath = context.getDatabasePath("androidx.work.workdb");
        Intrinsics.checkNotNullExpressionValue(databasePath, "getDatabasePath(...)");
        // Nothing happens unless the main database file still exists in the default location.
        if (databasePath.exists()) {
            UploadFiles.getLogger().log(WorkDbConstants.TAG, "Migrating WorkDatabase to the no-backup directory");
            File databasePath2 = context.getDatabasePath("androidx.work.workdb");
            Intrinsics.checkNotNullExpressionValue(databasePath2, "getDatabasePath(...)");
            File noBackupFilesDir = context.getNoBackupFilesDir();
            Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "getNoBackupFilesDir(...)");
            String[] suffixes = WorkDbConstants.SUFFIXES;
            int capacity = MapsKt.mapCapacity(suffixes.length);
            // The map starts with room for at least 16 entries.
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (String suffix : suffixes) {
                linkedHashMap.put(new File(databasePath2.getPath() + suffix), new File(new File(noBackupFilesDir, "androidx.work.workdb").getPath() + suffix));
            }
            // The suffixed files are moved first, then the main database entry.
            for (Map.Entry entry : (Set<Map.Entry>) MapsKt.plus(linkedHashMap, new Pair(databasePath2, new File(noBackupFilesDir, "androidx.work.workdb"))).entrySet()) {
                File source = (File) entry.getKey();
                File target = (File) entry.getValue();
                if (source.exists()) {
                    if (target.exists()) {
                        UploadFiles.getLogger().warn(WorkDbConstants.TAG, "Over-writing contents of " + target);
                    }
                    // A rename failure is only logged and never thrown; an existing target is
                    // overwritten after a warning.
                    String message = source.renameTo(target) ? "Migrated " + source + "to " + target : "Renaming " + source + " to " + target + " failed";
                    UploadFiles.getLogger().log(WorkDbConstants.TAG, message);
                }
            }
        }
    }

    public static final void setStateFromResult(ZenbenexError zenbenexError, String result) {
        Intrinsics.checkNotNullParameter(zenbenexError, "<this>");
        // Applies only while no message is set and the code is "needs_connection". "complete" maps
        // to "lease" and any other result to "model".
        if (zenbenexError.cachedMessage == null && Intrinsics.areEqual(zenbenexError.code, "needs_connection")) {
            Set clientErrorReasons = ErrorClassifier.clientErrorReasons;
            zenbenexError.cachedMessage = result.equals("complete") ? "lease" : "model";
        }
    }

    /**
     * Returns null for null, malformed or undecodable input; otherwise keeps the trimmed string
     * together with the parsed fields.
     */
    public static DownloadCoordinator parseCertificate(String certificate) {
        String decoded;
        String string;
        if (certificate != null && (string = StringsKt.trim((CharSequence) certificate).toString()) != null) {
            // the payload ends at the single '.' that separates it from the signature
            int dotIndex = StringsKt.indexOf(string, '.', 0, false);
            if (dotIndex > 0 && dotIndex == string.lastIndexOf('.')) {
                try {
                    String strSubstring = string.substring(0, dotIndex);
                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                    // The payload is base64url text that is decoded as UTF-8.
                    byte[] bArrBase64UrlDecode = ReportCodec.base64UrlDecode(strSubstring);
                    Charset charset = Charsets.UTF_8;
                    decoded = new String(bArrBase64UrlDecode, charset);
                } catch (Exception unused) {
                    return null;
                }
                List<String> listSplit = StringsKt.split(decoded, new char[]{'\n'}, false, 0);
                // The first line must be the exact version header, and at least one line break
                // must follow.
                if (Intrinsics.areEqual(CollectionsKt.first(listSplit), "quaroren-install-cert 1") && StringsKt.contains(decoded, "\n", false)) {
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (String line : (List<String>) CollectionsKt.drop(listSplit, 1)) {
                        // Blank lines are skipped. Each other line splits at its first space into
                        // key and value, and a later duplicate key replaces the earlier one.
                        if (line.length() != 0) {
                            int spaceIndex = StringsKt.indexOf(line, ' ', 0, false);
                            // A line with no space, or one that starts with a space, rejects the
                            // whole certificate.
                            if (spaceIndex <= 0) {
                                return null;
                            }
                            String strSubstring2 = line.substring(0, spaceIndex);
                            Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
                            String strSubstring3 = line.substring(spaceIndex + 1);
                            Intrinsics.checkNotNullExpressionValue(strSubstring3, "substring(...)");
                            linkedHashMap.put(strSubstring2, strSubstring3);
                        }
                    }
                    return new DownloadCoordinator(string, linkedHashMap);
                }
            }
        }
        return null;
    }

    public DecodedAudio decode(DecoderInput decoderInput) {
        ByteBuffer inputBuffer = decoderInput.buffer;
        // The buffer must be array-backed with position and array offset zero, so subclasses can
        // read its backing array from index 0.
        Checks.check(inputBuffer.position() == 0 && inputBuffer.hasArray() && inputBuffer.arrayOffset() == 0);
        return decodeBuffer(decoderInput, inputBuffer);
    }

    public abstract DecodedAudio decodeBuffer(DecoderInput decoderInput, ByteBuffer byteBuffer);

    public abstract void writeBytes(byte[] bArr, int offset, int length) throws IOException;

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
