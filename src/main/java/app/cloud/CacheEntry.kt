package app.cloud

/**
 * One model host's day: files fetched, bytes, requests, requests it did not answer, a histogram
 * of time to first byte over latencyBucketsMs and one of throughput over BUCKETS (KiB per second).
 */
class CacheEntry {
    @JvmField var files = 0
    @JvmField var bytes = 0L
    @JvmField var requests = 0
    @JvmField var unreachable = 0
    @JvmField val ttfbMs = IntArray(9)
    @JvmField val kbps = IntArray(10)
}
