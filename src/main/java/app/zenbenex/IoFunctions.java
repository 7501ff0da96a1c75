/*
 * Provides ten one-argument functions as shared singletons of one Lambda class, and kind selects
 * the body in invoke. They cover file helpers (parent, usable space, normalized path, is-file),
 * the cause of a Throwable, field lookups on audio segments and heads, byte-to-hex formatting, and
 * one native index call on a model installer. USABLE_SPACE reuses PARENT_PATH to walk up the
 * directory tree. Each case casts its argument, so passing the wrong type raises
 * ClassCastException.
 */
package app.zenbenex;

import ai.quaroren.tajweedformer.core.CoreException;
import ai.quaroren.tajweedformer.core.CoreNative;
import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.ModelInstaller;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import kotlin.Unit;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class IoFunctions extends Lambda implements Function1 {
    public static final IoFunctions CANONICAL_FILE;
    public static final IoFunctions CAUSE;
    public static final IoFunctions GET_NAME;
    public static final IoFunctions GET_SOURCE;
    public static final IoFunctions GET_SOURCE_ALT;
    public static final IoFunctions HEX_BYTE;
    public static final IoFunctions IS_FILE;
    public static final IoFunctions PARENT_PATH;
    public static final IoFunctions RECITED_INDEX;
    public static final IoFunctions USABLE_SPACE;
    public final int kind;

    static {
        // Each singleton's kind matches its case in invoke, so adding a function needs a new kind
        // and a new case together.
        PARENT_PATH = new IoFunctions(1, 0);
        USABLE_SPACE = new IoFunctions(1, 1);
        CANONICAL_FILE = new IoFunctions(1, 2);
        CAUSE = new IoFunctions(1, 3);
        RECITED_INDEX = new IoFunctions(1, 4);
        IS_FILE = new IoFunctions(1, 5);
        GET_NAME = new IoFunctions(1, 6);
        GET_SOURCE = new IoFunctions(1, 7);
        GET_SOURCE_ALT = new IoFunctions(1, 8);
        HEX_BYTE = new IoFunctions(1, 9);
    }

    public IoFunctions(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "it");
                // Returns null at the file-system root, and that null is what ends the parent
                // sequence in USABLE_SPACE.
                return file.getParentFile();
            case 1:
                File start = (File) obj;
                Intrinsics.checkNotNullParameter(start, "f");
                try {
                    // Walk up from the file to the nearest existing ancestor.
                    Iterator iterator = SequencesKt.generateSequence(start, PARENT_PATH).iterator();
                    while (iterator.hasNext()) {
                        File candidate = (File) iterator.next();
                        if (candidate.exists()) {
                            return Long.valueOf(candidate.getUsableSpace());
                        }
                    }
                    // Reached only when no ancestor exists, e.g. for a relative path whose top
                    // directory is missing; the catch below turns it into null.
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                } catch (Exception unused) {
                    // Any failure, including a SecurityException from exists or getUsableSpace,
                    // yields null instead of a size.
                    return null;
                }
            case 2:
                File source = (File) obj;
                Intrinsics.checkNotNullParameter(source, "f");
                // Normalizes lexically: "." segments are dropped and ".." is resolved in the name
                // alone, without resolving symlinks or touching the disk.
                return FilesKt.normalize(source);
            case 3:
                Throwable th = (Throwable) obj;
                Intrinsics.checkNotNullParameter(th, "it");
                return th.getCause();
            case 4:
                ModelInstaller modelInstaller = (ModelInstaller) obj;
                Intrinsics.checkNotNullParameter(modelInstaller, "b");
                // Roots are loaded and the folder is prepared before the session's read lock is
                // taken, so that work runs outside the lock.
                CoreSession loadRoots = modelInstaller.loadRoots();
                modelInstaller.prepareFolder(loadRoots);
                byte[] bArr = modelInstaller.key;
                ReentrantReadWriteLock.ReadLock readLock = loadRoots.lock.readLock();
                readLock.lock();
                try {
                    long handle = loadRoots.handle;
                    // A closed session or a zero handle throws CoreException with code -100
                    // instead of calling into native code; the finally block still releases the
                    // lock.
                    if (loadRoots.closed || handle == 0) {
                        throw new CoreException("qlc_recited_index", -100, 0);
                    }
                    // checkResult receives the native return value together with the call name,
                    // and the function returns Unit when it does not throw.
                    CoreSession.checkResult(handle, "qlc_recited_index", CoreNative.recitedIndex(handle, bArr));
                    return Unit.INSTANCE;
                } finally {
                    readLock.unlock();
                }
            case 5:
                File entry = (File) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                return Boolean.valueOf(entry.isFile());
            case 6:
                AudioSegment audioSegment = (AudioSegment) obj;
                Intrinsics.checkNotNullParameter(audioSegment, "it");
                return audioSegment.label;
            case 7:
                Head head = (Head) obj;
                Intrinsics.checkNotNullParameter(head, "it");
                return head.id;
            case 8:
                Head other = (Head) obj;
                Intrinsics.checkNotNullParameter(other, "it");
                return other.id;
            default:
                // Masks the byte to 0–255 and prints two lowercase hex digits, so -1 gives "ff"
                // and 300 (byte 44) gives "2c".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Number) obj).byteValue() & 255)}, 1));
        }
    }
}
