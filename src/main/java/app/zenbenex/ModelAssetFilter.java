/*
 * Picks which files listed in a ConfigSnapshot apply on Android. The static tag sets sort roles
 * into processing artifacts and reference data, and selectRequiredFiles leaves both kinds out when
 * it chooses required files for one context. Separate filters pull out the reference and selftest
 * files, and countByName counts entries with one role. Every filter walks the extras list in order
 * and returns a fresh ArrayList, so the result keeps the manifest order.
 */
package app.zenbenex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ModelAssetFilter {
    public static final ArrayList NPU_ARTIFACT_TYPES;
    public static final kotlin.text.Regex PART_FILE_PATTERN;

    public static final Set C8_L64_VARIANTS;
    public static final LinkedHashSet PROCESSING_TAGS;

    public static final Set REFERENCE_TAGS;

    /**
     * Counts entries whose role equals s; an empty list gives 0, and ++n < 0 catches an int
     * overflow past Integer.MAX_VALUE.
     */
    public static final int countByName(final java.lang.String s, final ArrayList list) {
        final Iterator<FileEntry> iterator = list.iterator();
        int n = 0;
        while (iterator.hasNext()) {
            if (iterator.next().role.equals(s) && ++n < 0) {
                kotlin.collections.CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        return n;
    }

    /**
     * Keeps android-capable entries with role "reference"; context is not consulted, unlike the
     * other two filters.
     */
    public static final ArrayList referenceFiles(final ConfigSnapshot configSnapshot) {
        final ArrayList list = new ArrayList();
        for (final Object item : configSnapshot.extras) {
            final FileEntry fileEntry = (FileEntry) item;
            if (fileEntry.role.equals("reference") && fileEntry.supportsPlatform("android")) {
                list.add(fileEntry);
            }
        }
        return list;
    }

    public static final ArrayList<FileEntry> selectRequiredFiles(final ConfigSnapshot m, final String str) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "context");
            final java.util.List entries = m.entries;
            // Fails early when the context is not listed in entries, putting the shipped list in
            // the message.
            if (!entries.contains(str)) {
                throw new InvalidArgumentException("context", str + " is not shipped (" + entries + ")");
            }
            final java.util.List extras = m.extras;
            final ArrayList list = new ArrayList();
            final int size = extras.size();
            for (int i = 0; i < size; i++) {
                final FileEntry fileEntry = (FileEntry) extras.get(i);
                final FileRequirement requirement = fileEntry.need;
                final String fileContext = fileEntry.context;
                final String role = fileEntry.role;
                // An entry is kept only if it is required, its role is in neither tag set, it
                // supports android, and its context is "*" or the requested one.
                if (requirement == FileRequirement.REQUIRED && !ModelAssetFilter.PROCESSING_TAGS.contains(role)
                        && !ModelAssetFilter.REFERENCE_TAGS.contains(role) && fileEntry.supportsPlatform("android")
                        && (fileContext.equals("*") || fileContext.equals(str))) {
                    list.add(fileEntry);
                }
            }
            return list;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException type only lets this throw compile,
            // while the original throwable, checked or not, propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static final ArrayList selftestFiles(final ConfigSnapshot configSnapshot, final String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "context");
        final ArrayList list = new ArrayList();
        for (final Object item : configSnapshot.extras) {
            final FileEntry next = (FileEntry) item;
            final String role = next.role;
            final String fileContext = next.context;
            if (role.equals("selftest") && next.supportsPlatform("android") && (fileContext.equals("*") || fileContext.equals(str))) {
                list.add(next);
            }
        }
        return list;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        NPU_ARTIFACT_TYPES = (ArrayList) kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf(new String[]{"npu-model", "npu-io", "npu-masks"}), "npu-part"), "npu-delta");
        // Matches names ending in .P<digits>.tflite, e.g. "x.P12.tflite".
        PART_FILE_PATTERN = new kotlin.text.Regex("\\.P\\d+\\.tflite$");
        C8_L64_VARIANTS = kotlin.collections.SetsKt.setOf("c8_l64");
        // Reads NPU_ARTIFACT_TYPES, so it must stay after that assignment; the result holds the
        // five npu roles plus six more, eleven in all.
        PROCESSING_TAGS = (LinkedHashSet) kotlin.collections.SetsKt.plus(kotlin.collections.CollectionsKt.toSet(ModelAssetFilter.NPU_ARTIFACT_TYPES), (Iterable) kotlin.collections.ArraysKt.toSet(new String[]{"selftest", "coreml", "coreml-keeps", "coreml-compact", "correction", "correction-compact"}));
        REFERENCE_TAGS = kotlin.collections.ArraysKt.toSet(new String[]{"expected", "reference", "recited", "recited-index"});
    }
}
