package app.cloud;

import java.util.Arrays;
import java.util.regex.Pattern;

public final class MappingFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final MappingFunction IDENTITY_PREFIX_HTTPS = new MappingFunction(1, 0);
    public static final MappingFunction IGNORE_RESULT = new MappingFunction(1, 1); // (Transfer) -> Unit, ignores its argument
    public static final MappingFunction CAUSE_OF_FIRST = new MappingFunction(1, 2);  // (T) -> T?
    public static final MappingFunction CAUSE_OF_SECOND = new MappingFunction(1, 3); // (T) -> T?
    public static final MappingFunction CAUSE_OF_THIRD = new MappingFunction(1, 4); // (T) -> T?
    public static final MappingFunction CAUSE_OF_FOURTH = new MappingFunction(1, 5); // (T) -> T?
    public static final MappingFunction HEX_BYTE_SIGNED = new MappingFunction(1, 6); // (Number) -> String
    public static final MappingFunction CAUSE_OF_FIFTH = new MappingFunction(1, 7); // (T) -> T?
    public static final MappingFunction STRIP_DIGITS = new MappingFunction(1, 8);
    public static final MappingFunction STRIP_DIGITS_ALT = new MappingFunction(1, 9);
    public static final MappingFunction CHECK_RESPONSE = new MappingFunction(1, 10); // (HttpResponse) -> Unit
    public static final MappingFunction HEX_BYTE_UNSIGNED = new MappingFunction(1, 11); // (Number) -> String
    public static final MappingFunction INCREMENT_ATTEMPTS = new MappingFunction(1, 12); // (CacheEntry) -> Unit
    public static final MappingFunction TRUE_CONSTANT = new MappingFunction(1, 13); // (T) -> Boolean (true)
    public static final MappingFunction INCREMENT_FAILURES = new MappingFunction(1, 14); // (CacheEntry) -> Unit

    /**
     * Selects the switch branch in invoke; any value outside 0 to 13 falls to the default branch.
     */
    public final int kind;
    public MappingFunction(int arity, int kind) { super(arity); this.kind = kind; }

    @Override public Object invoke(Object p0) {
        switch (kind) {
            case 0: return "https://".concat((String) p0);
            case 1: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Transfer) p0, "it"); return kotlin.Unit.INSTANCE;
            // Returns null for a Throwable with no cause. This includes WrappedException, which
            // keeps its cause in its own field rather than in Throwable's.
            case 2: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) p0, "it"); return ((Throwable) p0).getCause();
            case 3: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) p0, "it"); return ((Throwable) p0).getCause();
            case 4: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) p0, "it"); return ((Throwable) p0).getCause();
            case 5: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) p0, "it"); return ((Throwable) p0).getCause();
            // Only the low 8 bits count: 300 becomes byte 44 and prints 2c, and 5 prints 05. A
            // negative byte, such as the -1 from 255, prints ff because the formatter adds 256 to
            // negative Byte values.
            case 6: return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) p0).byteValue())}, 1));
            case 7: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) p0, "it"); return ((Throwable) p0).getCause();
            case 8: {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "it");
                    // The pattern is compiled on every call; a12b3 becomes ab.
                    Pattern p = Pattern.compile("\\d+");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(p, "compile(...)");
                    String replaceAll = p.matcher((String) p0).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                    return replaceAll;
            }
            case 9: {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "it");
                    Pattern p = Pattern.compile("\\d+");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(p, "compile(...)");
                    String replaceAll = p.matcher((String) p0).replaceAll("");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                    return replaceAll;
            }
            case 10: {
                    // Rejects 304 and non-empty bodies that don't parse.
                    HttpResponse r = (HttpResponse) p0;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "r");
                    // A 304 is rejected before the body is looked at; the thrown WrappedException
                    // has no cause and no message.
                    if (r.statusCode == 304) {
                        throw sneakyThrow(new WrappedException(null));
                    }
                    // An empty body passes without parsing; otherwise a null from parseJsonBody is
                    // what marks the body as bad.
                    if (r.body.length == 0 || r.parseJsonBody() != null) {
                        return kotlin.Unit.INSTANCE;
                    }
                    throw sneakyThrow(new WrappedException(null));
            }
            // Masking with 255 turns the signed byte into 0 to 255 before formatting, so -1 prints
            // ff, the same as kind 6.
            case 11: return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Number) p0).byteValue() & 255)}, 1));
            case 12: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((CacheEntry) p0, "it"); ((CacheEntry) p0).requests++; return kotlin.Unit.INSTANCE;
            case 13: kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) p0, "it"); return true;
            // Kind 14 and any unlisted kind land here; unlike kind 12 there is no null check, so a
            // null argument fails on the increment.
            default: ((CacheEntry) p0).unreachable++; return kotlin.Unit.INSTANCE;
        }
    }

    // Throws a checked exception from a method that doesn't declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }
}
