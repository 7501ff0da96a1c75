/*
 * Tracks rate-limit backoff for one store key. It keeps a failure count and a not-before time in
 * milliseconds, loads both from the store's Hold entry when constructed, and writes them back
 * through persist after each change. canAttempt compares the clock with notBeforeMs. onResponse
 * updates state from each status under this object's lock: a 429 grows an exponential wait, a 2xx
 * resets the count, and any other status only honors a valid Retry-After value.
 */
package app.cloud;

import java.util.LinkedHashMap;
import recorder.RecorderBridge;

public final class RetryBackoff {
    public final kotlin.jvm.functions.Function0 clock;
    public final RecorderBridge store;
    public final String key;
    public volatile int failures;
    public volatile long notBeforeMs;

    public RetryBackoff(kotlin.jvm.functions.Function0 clock, RecorderBridge store, String key) {
        this.clock = clock;
        this.store = store;
        this.key = key;
        // The failure count is kept in the Hold's row field.
        this.failures = store.getHold(key).row;
        this.notBeforeMs = store.getHold(key).notBeforeMs;
    }

    public final boolean canAttempt() {
        return ((Number) this.clock.invoke()).longValue() >= this.notBeforeMs;
    }

    // Records a response; returns the wait in ms after a 429, otherwise 0.
    public final long onResponse(int status, Integer retryAfter) {
        Long retrySeconds = null;
        long noDelay = 0L;
        if (status == 429) {
            long waitMs;
            synchronized (this) {
                this.failures++;
                if (retryAfter != null) {
                    int seconds = retryAfter.intValue();
                    // Only Retry-After values from 1 to 21600 seconds are used; anything else
                    // counts as absent.
                    if (1 > seconds || seconds >= 21601) {
                        retryAfter = null;
                    }
                    if (retryAfter != null) {
                        retrySeconds = (long) retryAfter.intValue();
                    }
                }
                // Without Retry-After the base is 300 s, doubled per failure: failures 1 → 300, 2
                // → 600, 4 → 2400, 5 → 4800 capped to 3600. The shift is capped at 12 so large
                // counts cannot overflow the shift.
                long backoff = Math.min(3600L, (retrySeconds != null ? retrySeconds.longValue() : 300L) << Math.min(this.failures - 1, 12));
                // Retry-After still wins over the cap. For example, 7200 s gives a backoff of 3600
                // but a wait of 7200 s (7200000 ms).
                waitMs = Math.max(retrySeconds != null ? retrySeconds.longValue() : noDelay, backoff) * 1000;
                // Taking the max means a later existing not-before time is never moved earlier.
                this.notBeforeMs = Math.max(this.notBeforeMs, ((Number) this.clock.invoke()).longValue() + waitMs);
                persist();
            }
            return waitMs;
        }
        if (200 <= status && status < 300) {
            synchronized (this) {
                // Success resets only the count, and persists only when it changed. notBeforeMs is
                // left as it was.
                if (this.failures != 0) {
                    this.failures = 0;
                    persist();
                    return 0L;
                }
            }
            return 0L;
        }
        synchronized (this) {
            if (retryAfter != null) {
                int seconds = retryAfter.intValue();
                if (1 > seconds || seconds >= 21601) {
                    retryAfter = null;
                }
                if (retryAfter != null) {
                    // Statuses other than 429 and 2xx never increment failures; they can only push
                    // notBeforeMs later.
                    this.notBeforeMs = Math.max(this.notBeforeMs, retryAfter.intValue() * 1000L + ((Number) this.clock.invoke()).longValue());
                    persist();
                    return 0L;
                }
            }
            return 0L;
        }
    }

    // Best effort: failures to store the backoff state are ignored.
    public final void persist() {
        try {
            RecorderBridge store = this.store;
            String key = this.key;
            // The fields are read before taking the store lock; callers in onResponse already hold
            // this object's lock.
            int failures = this.failures;
            long notBeforeMs = this.notBeforeMs;
            // Read, update and persist of the entry all happen under store.token.
            synchronized (store.token) {
                // received maps each key to a Hold. A missing entry starts from the default Hold.
                LinkedHashMap entries = (LinkedHashMap) store.received;
                Hold hold = (Hold) entries.get(key);
                // Mask 15 keeps untilMs, status, headers and body of the stored entry.
                entries.put(key, Hold.copy(hold == null ? new Hold() : hold, 0L, 0, null, null, failures, notBeforeMs, 15));
                store.persist();
            }
        } catch (Exception e) {
        }
    }
}
