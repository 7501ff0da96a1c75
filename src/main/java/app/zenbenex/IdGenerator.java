package app.zenbenex;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the native streams created in this process. */
public final class IdGenerator {
    public static final AtomicInteger counter = new AtomicInteger();

    private IdGenerator() {
    }
}
