// Stand-in for androidx.arch.core.executor.ArchTaskExecutor's IO thread executor (Room's default query executor).
package app.arch

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object IoExecutors {
  @JvmField
  val DEFAULT: Executor = Executors.newCachedThreadPool()
}
