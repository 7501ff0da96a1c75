/*
 * Holds recent download log lines in a thread-safe deque, plus a volatile enabled flag.
 */
package app.config;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class RecentLog {
    public static volatile boolean enabled;
    public static final RecentLog instance = new RecentLog();
    public static final ConcurrentLinkedDeque entries = new ConcurrentLinkedDeque();
}
