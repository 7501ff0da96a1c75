// Stand-in for the main-thread executor of WorkManager's task executor (an R8-merged Executor class, kind 3):
// posts each task to the main looper.
package app.gms

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor(val kind: Int, val owner: Any) : Executor {
  private val handler = Handler(Looper.getMainLooper())

  override fun execute(command: Runnable) {
    handler.post(command)
  }
}
