package ai.quaroren.tajweedformer.core

/** The outcome of the last lease answer on this thread: HTTP status, retry hint (s), whether it may be retried, whether the API refused it. */
class AttemptState(
    @JvmField val status: Int,
    @JvmField val retryAfter: Int,
    @JvmField val retryable: Boolean,
    @JvmField val refused: Boolean,
)
