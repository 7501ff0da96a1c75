@file:JvmName("Diagnostics")

package diagnostics

import app.cloud.ErrorCause
import app.zenbenex.DetailedException

// Moved here from app.util.AppUtils.setCauseIfAbsent (its only callers are the core's).
fun DetailedException.attachCause(cause: ErrorCause) {
    // The first cause set is kept; later calls never replace it.
    if (cachedDetails == null) {
        cachedDetails = cause
    }
}
