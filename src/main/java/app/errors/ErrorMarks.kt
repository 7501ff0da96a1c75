package app.errors

import app.cloud.ErrorCause
import app.util.AppUtils
import app.zenbenex.ZenbenexError

// The marks ModelClient puts on a public error before it is thrown or reported.

/** Reports the error to the cloud once (the first call wins). */
fun ZenbenexError.report() = AppUtils.finishTask(this)

/** Sets the failure detail the error is reported with. */
fun ZenbenexError.withDetail(detail: ErrorCause?) {
    cachedDetails = detail
}

/** Records where it failed (area) and why (kind), unless a failure is already recorded. */
fun ZenbenexError.withFailure(area: String, kind: String) = AppUtils.setFailure(this, area, kind, null, null, 0)

/** Records what is on disk (none, partial, complete) for a needs_connection error. */
fun ZenbenexError.withLocalState(state: String) = AppUtils.setStateFromResult(this, state)
