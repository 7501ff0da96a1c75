// Stand-in for WorkManager's launchOperation resolver (an R8 lambda, CallbackToFutureAdapter.Resolver): runs the
// block on the executor, posts the state and settles the future.
package app.workcore

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import androidx.work.Tracer
import java.util.concurrent.Executor

class OperationResolver(
  val executor: Executor, val tracer: Tracer, val label: String, val block: () -> Unit, val state: MutableLiveData<*>,
) : CallbackToFutureAdapter.Resolver {
  override fun attachCompleter(completer: CallbackToFutureAdapter.Completer): Any {
    executor.execute {
      try {
        block()
        completer.set("SUCCESS")
      } catch (t: Throwable) {
        completer.setException(t)
      }
    }
    return label
  }
}
