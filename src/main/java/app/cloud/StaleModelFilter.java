package app.cloud;

import java.util.Map;

// Matches "models " entries other than the current one whose hold ends no later than the cutoff.
public final class StaleModelFilter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long cutoffMs;
    public final String currentKey;

    public StaleModelFilter(String currentKey, long cutoffMs) {
        super(1);
        this.cutoffMs = cutoffMs;
        this.currentKey = currentKey;
    }

    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        String key = (String) entry.getKey();
        Hold hold = (Hold) entry.getValue();
        // The cutoff is inclusive: untilMs equal to cutoffMs counts as stale. The current key is
        // never matched.
        return Boolean.valueOf(kotlin.text.StringsKt.startsWith(key, "models ", false) && hold.untilMs <= this.cutoffMs && !key.equals(this.currentKey));
    }
}
