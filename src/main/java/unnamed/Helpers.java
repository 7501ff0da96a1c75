/*
 * Static helpers of three kinds: string building with StringBuilder or +, hash-combining steps of
 * the form (hash + previous) * multiplier, and lookups that turn a qualified name string into the
 * int value it matches. The closeQuietly overloads release a resource chosen by its runtime type:
 * they close AutoCloseable objects, shut down and await executors, and release some Android media
 * and resource objects. The three name lookups share concat for their error messages and rethrow
 * for passing any throwable on without a throws clause.
 */
package unnamed;


import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import app.zenbenex.Subscription;

import enums.BundleReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods; being abstract, it cannot be instantiated.
 */
public abstract class Helpers {
    public static String concatPair(final String first, final String second) {
        return first + second;
    }

    public static String concatTriple(final String first, final String second, final String third) {
        return first + second + third;
    }

    /**
     * Dispatches on the runtime type: an AutoCloseable is closed, an ExecutorService is shut down
     * and awaited, and anything else, null included, gets an IllegalArgumentException with no
     * message. The casts through Object let the instanceof tests compile against the declared
     * parameter type. Any exception from close propagates to the caller.
     */
    public static void closeQuietly(app.zenbenex.ManagedResource storage) throws Exception {
        if ((app.zenbenex.ManagedResource) storage instanceof AutoCloseable) {
            ((AutoCloseable)storage).close();
        } else if ((Object) storage instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) (Object) storage;
            // The shared common pool is left running and is not waited on.
            if (es == ForkJoinPool.commonPool()) return;

            // A service that has already terminated needs no shutdown, so nothing is done.
            boolean terminated = es.isTerminated();
            if (!terminated) {
                es.shutdown();
                boolean interrupted = false;
                // waits for termination; forces shutdown once when interrupted
                while (!terminated) {
                    try {
                        // Each wait is capped at one day, but the loop repeats until termination,
                        // so the total wait has no bound.
                        terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            es.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here to let callers still see the interruption.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Tries the types in order and acts on the first match: AutoCloseable, then ExecutorService,
     * then TypedArray (recycled), MediaMetadataRetriever and MediaDrm (both released).
     */
    public static void closeQuietly(Object storage) throws Exception {
        if (storage instanceof AutoCloseable) {
            ((AutoCloseable)storage).close();
        } else if (storage instanceof ExecutorService) {
            ExecutorService es = (ExecutorService)storage;
            if (es == ForkJoinPool.commonPool()) return;

            boolean terminated = es.isTerminated();
            if (!terminated) {
                es.shutdown();
                boolean interrupted = false;
                // waits for termination; forces shutdown once when interrupted
                while (!terminated) {
                    try {
                        terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            es.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (storage instanceof TypedArray) {
            ((TypedArray) storage).recycle();
        } else if (storage instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) storage).release();
        } else if (storage instanceof MediaDrm) {
            ((MediaDrm) storage).release();
        } else {
            // A null argument fails every instanceof test and ends here.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same dispatch as the Object overload, with casts through Object so each type test compiles
     * against the declared parameter type.
     */
    public static void closeQuietly(resources.AppInfo storage) throws Exception {
        if ((resources.AppInfo) storage instanceof AutoCloseable) {
            ((AutoCloseable)storage).close();
        } else if ((Object) storage instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) (Object) storage;
            if (es == ForkJoinPool.commonPool()) return;

            boolean terminated = es.isTerminated();
            if (!terminated) {
                es.shutdown();
                boolean interrupted = false;
                // waits for termination; forces shutdown once when interrupted
                while (!terminated) {
                    try {
                        terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            es.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if ((Object) storage instanceof TypedArray) {
            ((TypedArray) (Object) storage).recycle();
        } else if ((Object) storage instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) (Object) storage).release();
        } else if ((Object) storage instanceof MediaDrm) {
            ((MediaDrm) (Object) storage).release();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same as the ManagedResource overload: only AutoCloseable and ExecutorService are handled.
     */
    public static void closeQuietly(Subscription storage) throws Exception {
        if ((Subscription) storage instanceof AutoCloseable) {
            ((AutoCloseable)storage).close();
        } else if ((Object) storage instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) (Object) storage;
            if (es == ForkJoinPool.commonPool()) return;

            boolean terminated = es.isTerminated();
            if (!terminated) {
                es.shutdown();
                boolean interrupted = false;
                // waits for termination; forces shutdown once when interrupted
                while (!terminated) {
                    try {
                        terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            es.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Walks the values from BundleReader.ordinals(2), maps 1 to "Brightness.light" and 2 to
     * "Brightness.dark", and returns the first value whose name equals the argument. For example,
     * "Brightness.dark" returns 2 once the loop reaches 2.
     */
    public static int brightnessFromName(String name) {
        try {
            for (int value : BundleReader.ordinals(2)) {
                String candidate;
                if (value != 1) {
                    if (value != 2) {
                        // Any other value throws a NullPointerException, which the catch below
                        // passes on.
                        throw null;
                    }
                    candidate = "Brightness.dark";
                } else {
                    candidate = "Brightness.light";
                }
                // A null name never matches, so it ends in NoSuchFieldException with the message
                // "No such Brightness: null".
                if (candidate.equals(name)) {
                    return value;
                }
            }
            throw new NoSuchFieldException(concat("No such Brightness: ", name));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Maps values 2 to 8 to the names listed below; value 1 has no name. A name matching none of
     * them ends in NoSuchFieldException.
     */
    public static int hapticFeedbackTypeFromName(String name) {
        try {
            for (int value : BundleReader.ordinals(8)) {
                String candidate = null;
                switch (value) {
                    case 1:
                        break;
                    case 2:
                        candidate = "HapticFeedbackType.lightImpact";
                        break;
                    case 3:
                        candidate = "HapticFeedbackType.mediumImpact";
                        break;
                    case 4:
                        candidate = "HapticFeedbackType.heavyImpact";
                        break;
                    case 5:
                        candidate = "HapticFeedbackType.selectionClick";
                        break;
                    case 6:
                        candidate = "HapticFeedbackType.successNotification";
                        break;
                    case 7:
                        candidate = "HapticFeedbackType.warningNotification";
                        break;
                    case 8:
                        candidate = "HapticFeedbackType.errorNotification";
                        break;
                    default:
                        // A value outside 1 to 8 throws a NullPointerException.
                        throw null;
                }
                // the first type has no name and matches a null name
                if (candidate == null && name == null || candidate != null && candidate.equals(name)) {
                    return value;
                }
            }
            throw new NoSuchFieldException(concat("No such HapticFeedbackType: ", name));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Maps 1 to "SystemSoundType.click", 2 to "SystemSoundType.tick" and 3 to
     * "SystemSoundType.alert". The first value whose name equals the argument is returned, so
     * "SystemSoundType.tick" gives 2.
     */
    public static int soundTypeFromName(String name) {
        try {
            for (int value : BundleReader.ordinals(3)) {
                String candidate;
                if (value != 1) {
                    if (value != 2) {
                        if (value != 3) {
                            throw null;
                        }
                        candidate = "SystemSoundType.alert";
                    } else {
                        candidate = "SystemSoundType.tick";
                    }
                } else {
                    candidate = "SystemSoundType.click";
                }
                if (candidate.equals(name)) {
                    return value;
                }
            }
            throw new NoSuchFieldException(concat("No such SoundType: ", name));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * One step of a running hash; for example, hashInt(5, 10, 31) is (5 + 10) * 31 = 465. Overflow
     * wraps silently.
     */
    public static int hashInt(int value, int previous, int multiplier) {
        return (Integer.hashCode(value) + previous) * multiplier;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hashBoolean(0, 31, true) is 1231
     * * 31 = 38161.
     */
    public static int hashBoolean(int previous, int multiplier, boolean value) {
        return (Boolean.hashCode(value) + previous) * multiplier;
    }

    /**
     * Long.hashCode folds the high and low 32 bits with XOR, so 1L << 32 hashes to 1.
     */
    public static int hashLong(long value, int previous, int multiplier) {
        return (Long.hashCode(value) + previous) * multiplier;
    }

    /**
     * A null value throws a NullPointerException.
     */
    public static int hashString(String value, int previous, int multiplier) {
        return (value.hashCode() + previous) * multiplier;
    }

    /**
     * Puts no separator after the second int: formatTwoInts(3, 4, "(", ", ") gives "(3, 4".
     */
    public static String formatTwoInts(int first, int second, String prefix, String middle) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).toString();
    }

    public static String formatInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    /**
     * The caller's builder is changed, and its whole contents are returned, not only the part
     * appended here.
     */
    public static String appendIntAndBuild(int value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * A null first argument throws from the StringBuilder constructor; a null second argument is
     * appended as "null".
     */
    public static String concat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * The error is appended through String.valueOf, so a null error shows as "null".
     */
    public static String formatError(String prefix, Throwable error, String middle, String suffix) {
        return new StringBuilder(prefix).append(error).append(middle).append(suffix).toString();
    }

    public static String appendLongAndBuild(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwoAndBuild(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a String so the caller can keep appending.
     */
    public static StringBuilder builderOf(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * The parameter is already AutoCloseable, so any non-null argument is closed by the first
     * branch; a null one fails every test and gets an IllegalArgumentException.
     */
    public static void closeQuietly(AutoCloseable closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) closeable;
            if (es != ForkJoinPool.commonPool()) {
                boolean terminated = es.isTerminated();
                if (!terminated) {
                    es.shutdown();
                    boolean interrupted = false;
                    // waits for termination; forces shutdown once when interrupted
                    while (!terminated) {
                        try {
                            terminated = es.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                es.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
            return;
        }
        // Only a MediaDrm gets past this test and is released.
        if (!(closeable instanceof MediaDrm)) {
            throw new IllegalArgumentException();
        }
        ((MediaDrm) closeable).release();
    }

    // Only a null value passes; anything else fails the cast.
    public static void failCastUnlessNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Appends to the caller's builder and returns nothing; the caller reads the result from the
     * builder.
     */
    public static void appendIntPair(StringBuilder builder, int first, String middle, int second, String suffix) {
        builder.append(first);
        builder.append(middle);
        builder.append(second);
        builder.append(suffix);
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
