/*
 * Holds one language's text: its versions, deletion timing, right-to-left flag, and a
 * key-to-string table with a fallback map. lookupString reads this table first and falls back to
 * the deck returned by SessionFiles.defaultDeck. A static language list, a concurrent cache and a
 * lazy default are shared by all instances, while each instance builds its own descriptor lazily.
 */
package app.audio2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import factories.ContextFactory;

public final class LocalizedStrings {
    /**
     * Eight supported language codes, in a fixed order.
     */
    public static final List languageCodes = CollectionsKt.listOf(new String[]{"en", "ar", "id", "ur", "tr", "ms", "fr", "bn"});
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public static final Lazy defaultInstance$delegate = kotlin.LazyKt.lazy(ConsentTask.DECK_TASK);

    public final String language;
    public final String copyVersion;
    public final String consentVersion;
    public final int deleteDays;
    public final boolean isRtl;
    public final LinkedHashMap strings;
    public final Map fallbackStrings;
    public final boolean hasHadithSource;
    public final String deleteTiming;
    public final String bundledConsentVersion;
    public final Object overrides;
    public final Lazy lazyDescriptor;

    public LocalizedStrings(String language, String copyVersion, String consentVersion, int deleteDays, boolean isRtl,
            LinkedHashMap strings, Map fallbackStrings, boolean hasHadithSource, String deleteTiming, String bundledConsentVersion, Map overrides) {
        this.language = language;
        this.copyVersion = copyVersion;
        this.consentVersion = consentVersion;
        this.deleteDays = deleteDays;
        this.isRtl = isRtl;
        this.strings = strings;
        this.fallbackStrings = fallbackStrings;
        this.hasHadithSource = hasHadithSource;
        this.deleteTiming = deleteTiming;
        this.bundledConsentVersion = bundledConsentVersion;
        this.overrides = overrides;
        // Built on first access, not in the constructor.
        this.lazyDescriptor = kotlin.LazyKt.lazy(new ContextFactory(19, this));
    }

    /**
     * On a miss, the default deck's table is tried unless this is that deck. If neither has the
     * key, the result is "", so callers never receive null.
     */
    public final String lookupString(String key) {
        String value = (String) strings.get(key);
        if (value != null) return value;
        String fallback = this == SessionFiles.defaultDeck()
                ? null
                : (String) SessionFiles.defaultDeck().strings.get(key);
        return fallback == null ? "" : fallback;
    }
}
