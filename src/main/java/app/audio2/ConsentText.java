/*
 * Holds the consent copy rules: the allowed copy keys, an override validator and a text
 * fingerprint. COPY_KEYS is built by ConsentTask.KEYS_TASK on first use. withOverrides accepts a
 * map only if every key is allowed and every text is non-blank. fingerprint hashes a fixed header,
 * the base line, and then one key-tab-value line per key in UTF-8 byte order, so equal maps give
 * equal digests whatever their iteration order.
 */
package app.audio2;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.Helpers;

public final class ConsentText {
    public static final ConsentText INSTANCE = new ConsentText();
    public static final List<String> PLURAL_CATEGORIES = CollectionsKt.listOf(new String[]{"zero", "one", "two", "few", "many", "other"});
    public static final List<String> CARD_KEYS = CollectionsKt.listOf(new String[]{"card.line", "card.open", "card.not_now"});
    /**
     * Built on the first getValue rather than at class load, because the task has to read the
     * default deck.
     */
    public static final Lazy COPY_KEYS = kotlin.LazyKt.lazy(ConsentTask.KEYS_TASK);

    // SHA-256 hex digest of the base and the escaped texts, keys in UTF-8 byte order
    public static final String fingerprint(String base, Map texts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The header and base line begin the hashed text, so changing either one changes every
            // digest.
            StringBuilder builder = new StringBuilder("examplecorp.consent-text/1\nbase ");
            builder.append(base);
            builder.append('\n');
            Iterable keys = (Iterable) texts.keySet();
            // A function reference to ConsentFunction kind 0, the UTF-8 byte comparison, wrapped
            // in SortComparator to order the keys.
            ConsentFunction utf8Order = new ConsentFunction(2, INSTANCE, ConsentText.class, "utf8Order", "utf8Order(Ljava/lang/String;Ljava/lang/String;)I", 0, 0, 0);
            for (String key : (List<String>) CollectionsKt.sortedWith(keys, new SortComparator(0, utf8Order))) {
                builder.append(key);
                builder.append('\t');
                // Backslash is escaped first so the backslashes added for newline, carriage return
                // and tab are not doubled again, and a value cannot then fake a tab or line break.
                // Example: a value of a, tab, b is written as a\tb.
                builder.append(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace((String) MapsKt.getValue(texts, key), "\\", "\\\\", false), "\n",
                        "\\n", false), "\r", "\\r", false), "\t", "\\t", false));
                builder.append('\n');
            }
            byte[] bytes = builder.toString().getBytes(Charsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            // Each of the 32 SHA-256 bytes becomes two lowercase hex digits, giving 64 characters;
            // a limit of -1 means nothing is truncated.
            return kotlin.collections.ArraysKt.joinToString(hash, "", "", "", -1, "...", HexByte.HEX_A);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final LinkedHashMap withOverrides(final Map overrides) {
        Intrinsics.checkNotNullParameter(overrides, "overrides");
        // Every key must be in COPY_KEYS and every text non-blank. The first failure throws
        // IllegalArgumentException and nothing is returned.
        for (String key : (Set<String>) overrides.keySet()) {
            String str = (String)overrides.get(key);
            if (!((Set) COPY_KEYS.getValue()).contains(key)) {
                final String concatStrings = Helpers.concat("unknown copy key: ", key);
                throw new IllegalArgumentException(concatStrings.toString());
            }
            if (StringsKt.isBlank(str)) {
                String message = Helpers.concat("empty text for ", key);
                throw new IllegalArgumentException(message.toString());
            }
        }
        // Returns a new LinkedHashMap that keeps the caller's iteration order.
        return new LinkedHashMap<>(overrides);
    }

    // rethrows checked exceptions unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
