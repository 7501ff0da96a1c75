package b

import app.zenbenex.DownloadResult

/**
 * The outcome of one file reported to the download observers, under the names DownloadManager
 * gives its parts: [done] bytes of [total] fetched from offset [from], [ended] when it succeeded,
 * [code] of the failure, the build [model] and the [state] (the surface of the failure).
 */
fun DownloadResult(
    file: String,
    action: String,
    total: Long,
    done: Long,
    from: Long,
    ended: Boolean,
    code: String?,
    model: String,
    state: String?,
): DownloadResult = DownloadResult(file, action, done, total, from, ended, code, 0L, model, false, emptyMap<String, Any>(), state, 0L)
