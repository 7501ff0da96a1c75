package app.cloud

// ModelClient's names for the failure detail (ErrorCause) and the failure categories (ErrorClassifier).

typealias FailureDetail = ErrorCause

/** A failure detail: the area (stage), kind (reason), server code and HTTP status. */
fun FailureDetail(area: String, kind: String?, code: String? = null, status: Int? = null): ErrorCause =
    ErrorCause(area, kind ?: "", status, null, code, null, null, null)

object ErrorCategories {
    /** The public category of a failure (storage_full, download_failed, needs_connection, none, ...). */
    @JvmStatic
    fun categorize(area: String, kind: String?, localState: String, code: String?): String =
        ErrorClassifier.mapFailure(area, kind ?: "", localState, code)
}
