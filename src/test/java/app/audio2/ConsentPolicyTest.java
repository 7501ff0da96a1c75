/*
 * Walks ConsentPolicy.transition through launches, takes, displays and answers on a clock the test
 * moves, feeding each decision's state into the next call. The walk checks when the first ask
 * comes, what blocks a re-ask, that the first ask shows as a sheet and the re-ask as a card, and
 * that a yes ends the asking.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConsentPolicyTest {
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private ConsentState state = new ConsentState("unknown", 0, 0, 0, null, null, null, new AppState());
    private long now = 1_800_000_000_000L;

    private Decision on(String type, String end, String answer) {
        // Only the type, end reason and answer vary. The other event fields are fixed, and the
        // last one is 2 for events without an end reason and 0 otherwise.
        Event event = new Event(type, end, 70_000L, Boolean.TRUE, answer, null, end == null ? 2 : 0);
        Decision decision = ConsentPolicy.transition(state, event, null, new Now(now, 0));
        // Carries the new state forward; without this, each call would start again from the
        // unknown state.
        state = decision.state;
        return decision;
    }

    /** A finished take, as the recognition listener reports it. */
    private Decision take() {
        on("take_start", null, null);
        return on("take_end", "normal", null);
    }

    /** First ask after 24 h and 3 good sessions as a sheet; the re-ask after 14 days and 7 sessions as a card. */
    @Test
    public void firstAskThenReaskAfterItsIntervals() {
        on("launch", null, null);
        take();
        take();
        // Three takes are enough sessions, but less than 24 hours have passed, so the third take
        // is blocked for first_hours.
        assertEquals("first_hours", take().why);
        // Moving on 25 hours clears the 24-hour wait.
        now += 25 * HOUR;
        on("launch", null, null);
        Decision ask = take();
        assertNull(ask.why);
        assertEquals("sheet", ask.action);
        assertEquals("sheet", on("shown", null, null).action);
        assertEquals(1, state.asks);
        // Sessions here count finished takes, and the ask came on the 4th.
        assertEquals(4, state.lastAskSession);
        on("answer", null, "not_now");
        assertEquals("declined", state.consent);

        // Not twice in one app session nor on the same day, nor before 14 days, nor before 7 more sessions.
        assertEquals("app_session", take().why);
        on("launch", null, null);
        assertEquals("same_day", take().why);
        now += 10 * DAY;
        on("launch", null, null);
        assertEquals("reask_days", take().why);
        // Fifteen days have now passed since the ask, which clears the 14-day wait, but takes 8 to
        // 10 are still fewer than 7 after the 4th.
        now += 5 * DAY;
        for (int i = 0; i < 3; i++) {
            on("launch", null, null);
            assertEquals("reask_sessions", take().why);
        }
        on("launch", null, null);
        Decision card = take();
        // The 11th take is 7 after the 4th, so the re-ask comes, this time as a card.
        assertEquals(11, state.sessions);
        assertEquals("card", card.action);
        on("shown", null, null);
        assertEquals(2, state.asks);
        // Answering open on the card turns it into the sheet.
        assertEquals("sheet", on("answer", null, "open").action);
        on("answer", null, "yes");
        assertEquals("granted", state.consent);
        on("launch", null, null);
        assertEquals("granted", take().why);
    }
}
