/*
 * Decides when to ask the user for consent and how each event moves that process forward.
 * transition normalizes a ConsentState, applies one Event, and returns a Decision holding an
 * action, a skip reason (null when the step went ahead) and the next state. Configuration arrives
 * either as a Config or as a Map whose entries toLongOrNull parses and the rule tables clamp.
 * nextSkipReason gates new asks, askNextCard opens one, recordShown counts it once it is
 * displayed, and declineConsent closes it. All day comparisons go through dayOf, which applies the
 * time-zone offset before splitting time into days.
 */
package app.audio2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConsentPolicy {
    /**
     * Any other consent value is reset to "unknown" by transition.
     */
    public static final List consentStates = CollectionsKt.listOf("unknown", "granted", "declined", "final");
    /**
     * Each key maps to the (min, max) range that readIntOption clamps to; for example a
     * first_min_sessions of 50 becomes 30.
     */
    public static final Object firstAskRules = MapsKt.mapOf(
            new Pair("first_min_sessions", new Pair(3, 30)),
            new Pair("first_min_hours", new Pair(24, 720)),
            new Pair("good_session_min_s", new Pair(60, 600)),
            new Pair("max_asks", new Pair(1, 3))
    );
    /**
     * Each key holds two ranges, one per list position; position 0 governs the wait after the
     * first ask, position 1 the wait after the second.
     */
    public static final Object reaskRules = MapsKt.mapOf(
            new Pair("reask_days", CollectionsKt.listOf(new Pair(14, 180), new Pair(30, 365))),
            new Pair("reask_sessions", CollectionsKt.listOf(new Pair(7, 100), new Pair(10, 100)))
    );

    /**
     * Returns the first reason that blocks opening a new ask, or null when one may open. The
     * checks run in a fixed order: settled consent, the ask cap, an open ask, an earlier ask in
     * this app session, the same local day, short recitation (only when shouldCheckRecited is
     * set), then the first-ask or re-ask spacing.
     */
    public static String nextSkipReason(ConsentState state, Config config, Now now, boolean shouldCheckRecited) {
        AppState app = state.app;
        int sessions = state.sessions;
        Long lastAskDay = state.lastAskDay;
        int asks = state.asks;
        String consent = state.consent;
        long nowMillis = now.epochMillis;

        if (Intrinsics.areEqual(consent, "granted")) return "granted";
        if (Intrinsics.areEqual(consent, "final")) return "final";
        if (asks >= config.maxAsks) return "cap";
        if (app.ask != null) return "ask_open";
        if (app.asked) return "app_session";
        // Uses <= rather than ==, so a clock set back to an earlier day still blocks.
        if (lastAskDay != null && dayOf(now) <= lastAskDay) return "same_day";
        // Seconds become milliseconds here, so the default of 60 requires 60000 ms of recitation.
        if (shouldCheckRecited && app.recitedMs < config.goodSessionMinS * 1000L) return "short";

        // The first ask needs both time since install and a session count; with the default of 24
        // hours, that is 86400000 ms. transition always fills installedAt before this runs.
        if (asks == 0) {
            Long installedAt = state.installedAt;
            Intrinsics.checkNotNull(installedAt);
            if (nowMillis - installedAt < config.firstMinHours * 3600000L) return "first_hours";
            if (sessions < config.firstMinSessions) return "first_sessions";
            return null;
        }

        // asks 1 reads the first list entry (default 14 days and 7 sessions), and asks 2 reads the
        // second (30 and 10). The cap check above keeps asks below maxAsks, which is at most 3
        // when the config came from the defaults or a Map.
        int index = asks - 1;
        Long lastAskAt = state.lastAskAt;
        Intrinsics.checkNotNull(lastAskAt);
        if (nowMillis - lastAskAt < ((Number) config.reaskDays.get(index)).longValue() * 86400000L) return "reask_days";
        // Sessions are counted since the last ask; for example, 12 sessions with lastAskSession 4
        // gives 8, which meets a requirement of 7.
        if (sessions - state.lastAskSession < ((Number) config.reaskSessions.get(index)).intValue()) return "reask_sessions";
        return null;
    }

    /**
     * Bounds are read as ints; (5000, (14,180)) gives 180, (-2, (1,3)) gives 1, and in-range
     * values are cast unchanged.
     */
    public static int clampToRange(long value, Pair range) {
        Object lo = range.getFirst();
        Object hi = range.getSecond();
        if (value < ((Number) lo).intValue()) return ((Number) range.getFirst()).intValue();
        if (value > ((Number) hi).intValue()) return ((Number) range.getSecond()).intValue();
        return (int) value;
    }

    public static Decision transition(ConsentState state, Event event, Object rawConfig, Now now) {
        Boolean offered = event.offered;

        Config config = null;
        // A Config is used as given; anything else starts from the defaults and, if it is a Map,
        // takes clamped overrides from it.
        if (rawConfig instanceof Config) config = (Config) rawConfig;
        if (config == null) {
            config = new Config(3, 24, CollectionsKt.listOf(14, 30), CollectionsKt.listOf(7, 10), 60, 3);
            if (rawConfig instanceof Map) {
                Map map = (Map) rawConfig;
                config = new Config(
                        readIntOption(map, "first_min_sessions", 3),
                        readIntOption(map, "first_min_hours", 24),
                        readReaskPair(map, "reask_days", config.reaskDays),
                        readReaskPair(map, "reask_sessions", config.reaskSessions),
                        readIntOption(map, "good_session_min_s", 60),
                        readIntOption(map, "max_asks", 3)
                );
            }
        }

        // Normalization: unknown consent becomes "unknown", negative counters become 0, "declined"
        // implies at least one ask, and lastAskSession may not exceed sessions.
        String consent = state.consent;
        if (!consentStates.contains(consent)) consent = "unknown";
        int asks = Math.max(state.asks, 0);
        int sessions = Math.max(state.sessions, 0);
        int lastAskSession = Math.max(state.lastAskSession, 0);
        if (Intrinsics.areEqual(consent, "declined") && asks < 1) asks = 1;
        if (lastAskSession > sessions) lastAskSession = sessions;

        long nowMillis = now.epochMillis;
        Long installedAt = state.installedAt;
        // A missing or future install time becomes now, so elapsed time never goes negative.
        if (installedAt == null || installedAt > nowMillis) installedAt = nowMillis;

        Long lastAskAt = state.lastAskAt;
        Long lastAskDay = state.lastAskDay;
        // With zero asks, the ask times are cleared. A missing or future lastAskAt becomes now and
        // today. A missing day is derived with dayOf's shift; for example lastAskAt 86000000 with
        // tz 60 gives 89600000 / 86400000 = day 1.
        if (asks == 0) {
            lastAskAt = null;
            lastAskDay = null;
        } else if (lastAskAt == null || lastAskAt > nowMillis) {
            lastAskAt = nowMillis;
            lastAskDay = dayOf(now);
        } else if (lastAskDay == null) {
            lastAskDay = Math.floorDiv(lastAskAt + now.tzMinutes * 60000L, 86400000L);
        }

        AppState app = state.app;
        ConsentState next = new ConsentState(consent, asks, sessions, lastAskSession, installedAt, lastAskAt, lastAskDay, app);
        Ask ask = app.ask;
        String type = event.type;
        String action = "none";
        // Event types that match no case leave this reason, with action "none" and only the
        // normalized state.
        String why = "unknown_event";

        switch (type) {
            case "setting": {
                // on TRUE grants consent; false or null makes it "final". Flags 126 replace only
                // consent.
                next = ConsentState.copy(next, Intrinsics.areEqual(event.on, Boolean.TRUE) ? "granted" : "final", 0, 0, 0, null, null, AppState.copy(app, 0, 0, false, null, 15), 126);
                why = null;
                break;
            }
            case "launch": {
                // Counters are kept, and only the per-launch AppState starts fresh.
                next = ConsentState.copy(next, null, 0, 0, 0, null, null, new AppState(), 127);
                why = null;
                break;
            }
            case "take_start": {
                next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(app, 0, 0, true, null, 23), 127);
                // An ask that was never shown is dropped; a shown card counts as "not now". A
                // shown sheet is left in place.
                if (ask != null && !ask.shown) {
                    next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(next.app, 0, 0, false, null, 15), 127);
                } else if (ask != null && ask.kind.equals("card")) {
                    next = declineConsent(next);
                }
                why = null;
                break;
            }
            case "take_end": {
                Long speechMs = event.speechMs;
                // Null or negative speech counts as 0, so only an end of "normal" with some speech
                // completes a take.
                long speech = Math.max(speechMs != null ? speechMs : 0L, 0L);
                boolean completed = Intrinsics.areEqual(event.end, "normal") && speech > 0;
                next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(app, 0, 0, false, null, 23), 127);
                if (completed) {
                    int newSessions = next.sessions + 1;
                    AppState a2 = next.app;
                    // Flags 123 replace only sessions; the take's speech is added to recitedMs.
                    next = ConsentState.copy(next, null, 0, newSessions, 0, null, null, AppState.copy(a2, a2.takes + 1, a2.recitedMs + speech, false, null, 28), 123);
                }
                if (!completed) why = "not_completed";
                else if (!Intrinsics.areEqual(offered, Boolean.TRUE)) why = "not_offered";
                else why = nextSkipReason(next, config, now, true);
                // A new ask opens only when the take completed, the event offered one, and
                // nextSkipReason found nothing.
                if (completed && Intrinsics.areEqual(offered, Boolean.TRUE) && why == null) {
                    Pair result = askNextCard(next);
                    next = (ConsentState) result.getFirst();
                    action = (String) result.getSecond();
                }
                break;
            }
            case "ask_now": {
                // Explicit asks need a closed take and at least one take this app session;
                // recitation length is not checked.
                if (!Intrinsics.areEqual(offered, Boolean.TRUE)) why = "not_offered";
                else if (app.takeOpen) why = "take_open";
                else if (app.takes == 0) why = "no_take";
                else why = nextSkipReason(next, config, now, false);
                if (why == null) {
                    Pair result = askNextCard(next);
                    next = (ConsentState) result.getFirst();
                    action = (String) result.getSecond();
                }
                break;
            }
            case "shown": {
                if (ask == null) why = "no_ask";
                else if (ask.shown) why = "already_shown";
                else {
                    // recordShown either counts the ask or drops it as "stale"; on success the
                    // action is the ask's kind.
                    Pair result = recordShown(next, config, now);
                    next = (ConsentState) result.getFirst();
                    why = (String) result.getSecond();
                    if (why == null) action = ask.kind;
                }
                break;
            }
            case "answer": {
                String answer = event.answer;
                if (ask == null) why = "no_ask";
                else {
                    String kind = ask.kind;
                    // When consent is already granted or final, the pending ask is just dropped.
                    if (!CollectionsKt.listOf("unknown", "declined").contains(consent)) {
                        next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(app, 0, 0, false, null, 15), 127);
                        why = "answered";
                    } else {
                        // "yes" is valid only on a sheet and "open" only on a card.
                        if (Intrinsics.areEqual(answer, "yes") && !kind.equals("sheet")) why = "card_has_no_yes";
                        else if (Intrinsics.areEqual(answer, "open") && !kind.equals("card")) why = "not_a_card";
                        else if (!CollectionsKt.contains(CollectionsKt.listOf("yes", "not_now", "open"), answer)) why = "unknown_answer";
                        else {
                            // An answer to an ask that was never shown records it first, so
                            // answering still counts toward asks and spacing.
                            if (!ask.shown) {
                                Pair result = recordShown(next, config, now);
                                next = (ConsentState) result.getFirst();
                                why = (String) result.getSecond();
                            } else {
                                why = null;
                            }
                            if (why == null) {
                                if (Intrinsics.areEqual(answer, "yes")) next = ConsentState.copy(next, "granted", 0, 0, 0, null, null, AppState.copy(next.app, 0, 0, false, null, 15), 126);
                                else if (Intrinsics.areEqual(answer, "not_now")) next = declineConsent(next);
                                else {
                                    // "open" swaps the card for an already-shown sheet with the
                                    // same number, and the caller is told to show it.
                                    next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(next.app, 0, 0, false, new Ask(ask.number, "sheet", true), 15), 127);
                                    action = "sheet";
                                }
                            }
                        }
                    }
                }
                break;
            }
            case "withdrawn": {
                if (ask == null) why = "no_ask";
                else {
                    why = null;
                    // Withdrawing an unshown ask or a sheet drops it without changing consent;
                    // only a shown card counts as a decline.
                    if (!ask.shown) next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(app, 0, 0, false, null, 15), 127);
                    else if (!ask.kind.equals("card")) next = ConsentState.copy(next, null, 0, 0, 0, null, null, AppState.copy(app, 0, 0, false, null, 15), 127);
                    else next = declineConsent(next);
                }
                break;
            }
        }

        return new Decision(action, why, next);
    }

    /**
     * Accepts Integer, Long, and whole finite Double or Float values; Booleans and all other types
     * give null. For example 3.0 gives 3, 2.5 gives null, and a Double of 1E19 gives null.
     */
    public static Long toLongOrNull(Object o) {
        if (o instanceof Boolean) return null;
        if (o instanceof Integer) return (long) ((Number) o).intValue();
        if (o instanceof Long) return (Long) o;
        if (o instanceof Double) {
            double d = ((Number) o).doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d)) return null;
            if (((Double) o).doubleValue() != Math.floor(((Number) o).doubleValue())) return null;
            if (Math.abs(((Number) o).doubleValue()) < 9E18) return (long) ((Number) o).doubleValue();
            return null;
        }
        if (o instanceof Float) {
            float f = ((Number) o).floatValue();
            if (Float.isInfinite(f) || Float.isNaN(f)) return null;
            if (((Float) o).floatValue() != (float) Math.floor(((Number) o).floatValue())) return null;
            return (long) ((Number) o).floatValue();
        }
        return null;
    }

    /**
     * Shifts by the offset, then floor-divides, so instants before the epoch land on negative
     * days; for example epochMillis 0 with tz -60 gives -3600000, which is day -1.
     */
    public static long dayOf(Now now) {
        long epochMillis = now.epochMillis;
        return Math.floorDiv(now.tzMinutes * 60000L + epochMillis, 86400000L);
    }

    /**
     * Consent that is unknown or declined becomes "final" at 3 asks and "declined" below that;
     * granted or final is kept. recordShown has already counted the ask, so saying "not now" to
     * the third shown ask makes consent final.
     */
    public static ConsentState declineConsent(ConsentState state) {
        String copy;
        if (CollectionsKt.listOf("unknown", "declined").contains(state.consent)) {
            copy = state.asks >= 3 ? "final" : "declined";
        } else {
            copy = state.consent;
        }
        return ConsentState.copy(state, copy, 0, 0, 0, null, null, AppState.copy(state.app, 0, 0, false, null, 15), 126);
    }

    /**
     * The first ask is a sheet and later ones are cards. The new ask is numbered asks + 1 and
     * starts unshown; asks itself rises only when recordShown counts it.
     */
    public static Pair askNextCard(ConsentState state) {
        int asks = state.asks;
        String kind = asks == 0 ? "sheet" : "card";
        ConsentState next = ConsentState.copy(state, null, 0, 0, 0, null, null,
                AppState.copy(state.app, 0, 0, false, new Ask(++asks, kind, false), 15), 127);
        return new Pair(next, kind);
    }

    /**
     * A value that is not a list of exactly two entries returns fallback whole. Each entry is then
     * clamped to its own range, and an entry that fails to parse takes the fallback entry at that
     * position; for example reask_days [400, "x"] with fallback [14, 30] gives [180, 30].
     */
    public static final List readReaskPair(Map map, String key, List fallback) {
        Object raw = map.get(key);
        List list = raw instanceof List ? (List) raw : null;
        if (list == null || list.size() != 2) return fallback;
        List ranges = (List) MapsKt.getValue((Map) reaskRules, key);
        ArrayList result = new ArrayList(2);
        for (int i = 0; i < 2; i++) {
            Long value = toLongOrNull(list.get(i));
            result.add(value != null ? clampToRange(value, (Pair) ranges.get(i)) : ((Number) fallback.get(i)).intValue());
        }
        return result;
    }

    /**
     * A missing or non-numeric value returns fallback; anything else is clamped. For example
     * max_asks 10 gives 3. The key must exist in firstAskRules, or getValue throws.
     */
    public static final int readIntOption(Map map, String key, int fallback) {
        Long next = toLongOrNull(map.get(key));
        if (next != null) return clampToRange(next, (Pair) MapsKt.getValue((Map) firstAskRules, key));
        return fallback;
    }

    /**
     * The ask counts only while consent is unknown or declined, its number is exactly asks + 1,
     * and asks is still below the cap. Counting sets asks, and records the session, time and day
     * as the last ask; for example asks 1 with ask number 2 and cap 3 gives asks 2. Any other case
     * drops the ask and reports "stale".
     */
    public static Pair recordShown(ConsentState state, Config config, Now now) {
        Ask ask = state.app.ask;
        Intrinsics.checkNotNull(ask);
        int number = ask.number;
        if (CollectionsKt.listOf("unknown", "declined").contains(state.consent)) {
            int asks = state.asks;
            int nextAsks = asks + 1;
            if (nextAsks == number && asks < config.maxAsks) {
                long nowMillis = now.epochMillis;
                long day = dayOf(now);
                int sessions = state.sessions;
                AppState app = state.app;
                String kind = ask.kind;
                AppState nextApp = AppState.copy(app, 0, 0, false, new Ask(number, kind, true), 11);
                ConsentState next = ConsentState.copy(state, null, nextAsks, 0, sessions, nowMillis, day, nextApp, 21);
                return new Pair(next, null);
            }
        }
        ConsentState next = ConsentState.copy(state, null, 0, 0, 0, null, null, AppState.copy(state.app, 0, 0, false, null, 15), 127);
        return new Pair(next, "stale");
    }
}
