/*
 * Shared no-argument tasks selected by kind, used as lazy initialisers and default hooks. Kind 0
 * builds the full set of allowed copy keys. Kinds 1 and 6 each create a new single-thread
 * scheduler. Kinds 2 and 3 return Unit and kinds 4 and 5 return true. Any other kind reads the
 * bundled English deck JSON and parses it. Every throwable, checked ones included, leaves invoke
 * unchanged through rethrow.
 */
package app.audio2;

import ai.quaroren.tajweedformer.core.NamedThreadFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class ConsentTask extends Lambda implements Function0 {
    /**
     * One shared instance per kind, each with arity 0 because invoke takes no arguments. DECK_TASK
     * has kind 7 and so runs the default branch.
     */
    public static final ConsentTask KEYS_TASK = new ConsentTask(0, 0);
    public static final ConsentTask SCHEDULER_A = new ConsentTask(0, 1);
    public static final ConsentTask UNIT_A = new ConsentTask(0, 2);
    public static final ConsentTask UNIT_B = new ConsentTask(0, 3);
    public static final ConsentTask TRUE_A = new ConsentTask(0, 4);
    public static final ConsentTask TRUE_B = new ConsentTask(0, 5);
    public static final ConsentTask SCHEDULER_B = new ConsentTask(0, 6);
    public static final ConsentTask DECK_TASK = new ConsentTask(0, 7);

    public final int kind;

    public ConsentTask(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // reading the field makes sure LocalizedStrings is initialised
                    List<String> languageCodes = LocalizedStrings.languageCodes;
                    Set keys = SessionFiles.defaultDeck().strings.keySet();
                    Iterable categories = ConsentText.PLURAL_CATEGORIES;
                    ArrayList minuteKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
                    Iterator iterator = categories.iterator();
                    while (iterator.hasNext()) {
                        // Adds one key per plural category, so there are six, from
                        // impact.minutes.zero to impact.minutes.other.
                        minuteKeys.add("impact.minutes." + (String) iterator.next());
                    }
                    // The result is the union of the deck keys, the minute keys and the three card
                    // keys, and as a set it holds each key once.
                    return SetsKt.plus(SetsKt.plus(keys, minuteKeys), ConsentText.CARD_KEYS);
                }
                case 1:
                    // Each invoke creates a new scheduler rather than returning a shared one.
                    return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(6));
                case 2:
                    return Unit.INSTANCE;
                case 3:
                    return Unit.INSTANCE;
                case 4:
                    return Boolean.TRUE;
                case 5:
                    return Boolean.TRUE;
                case 6:
                    return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(7));
                default: {
                    InputStream resourceAsStream = LocalizedStrings.class.getResourceAsStream("/ai/quaroren/tajweedformer/sharing_copy/en.json");
                    // A missing resource fails with IllegalStateException instead of producing an
                    // empty deck.
                    if (resourceAsStream == null) {
                        throw new IllegalStateException("the SDK's English sharing deck is missing");
                    }
                    String deckJson;
                    try {
                        deckJson = new String(kotlin.io.ByteStreamsKt.readBytes(resourceAsStream), Charsets.UTF_8);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(resourceAsStream, th);
                        }
                    }
                    resourceAsStream.close();
                    List<String> languageCodes = LocalizedStrings.languageCodes;
                    return SessionFiles.parseDeck(deckJson);
                }
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike pass through unchanged, without being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
