package app.audio2;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Lambda;

public final class LazyFlag extends ProcessResult {
    public volatile Lambda fallback;
    public final AtomicBoolean claimed;
    public final ActionTask primary;
    public volatile boolean value;
    public final String title;
    public final String subtitle;
    public final ActionTask tertiary;
    public final String body;
    public final ActionTask secondary;

    public LazyFlag(String title, String subtitle, String body, ActionTask primary, ActionTask secondary, ActionTask tertiary) {
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.claimed = new AtomicBoolean(false);
        this.value = true;
        this.fallback = ConsentTask.UNIT_A;
    }

    /**
     * Only the first caller runs primary, and an exception counts as false. Callers that arrive
     * while that first run is still going wait for its value.
     */
    public final synchronized boolean evaluate() {
        if (this.claimed.compareAndSet(false, true)) {
            boolean result;
            try {
                result = (Boolean) this.primary.invoke();
            } catch (Exception e) {
                result = false;
            }
            this.value = result;
        }
        return this.value;
    }

    /** Closes the prompt's dialog or card through the hook its presenter installed. */
    public final void close() {
        ((kotlin.jvm.functions.Function0) this.fallback).invoke();
    }
}
