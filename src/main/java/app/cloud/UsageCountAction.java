package app.cloud;

import java.util.LinkedHashMap;

// -adds one to a category's counter in a cohort's record, then flushes the store.
public final class UsageCountAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final DailyStore store;
    public final String host;
    public final String key;
    public final String region;
    public final String network;
    public final Category target;

    public UsageCountAction(DailyStore dailyStore, String host, String key, String region, String network, Category verseBucket) {
        super(1);
        this.store = dailyStore;
        this.host = host;
        this.key = key;
        this.region = region;
        this.network = network;
        this.target = verseBucket;
    }

    @Override
    public final Object invoke(Object obj) {
        Page page = (Page) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(page, "a");
        // -fall back to a key built from the fields when the store holds none.
        CohortKey cohortKey = this.store.listener;
        if (cohortKey == null) {
            cohortKey = new CohortKey(this.host, this.key, this.region, this.network);
        }
        LinkedHashMap linkedHashMap = page.statsFor(cohortKey).byHost;
        Integer num = (Integer) linkedHashMap.get(this.target.id);
        // -a category not yet counted reads as 0, so its first hit stores 1; counters are keyed by
        // target.id, so targets that share an id share one count.
        linkedHashMap.put(this.target.id, Integer.valueOf(1 + (num != null ? num.intValue() : 0)));
        // -the store is asked to flush after every single increment.
        DailyStore.flushIfDue(this.store, true);
        return kotlin.Unit.INSTANCE;
    }
}
