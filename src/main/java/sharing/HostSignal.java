package sharing;

import app.cloud.CacheEntry;

/** What a finished transfer tells the host's day (DailyStore.update): DOWNLOAD_OK counts one file fetched. */
public enum HostSignal implements kotlin.jvm.functions.Function1<CacheEntry, kotlin.Unit> {
    DOWNLOAD_OK;

    @Override
    public kotlin.Unit invoke(CacheEntry entry) {
        entry.files++;
        return kotlin.Unit.INSTANCE;
    }
}
