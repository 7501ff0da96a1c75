package app.cloud;

/** The type of DailyStore.lastEntry (the last day entry the store handled); no member of it is read. */
public final class DayEntry {
}
