// Stand-ins for androidx.work.Configuration (its executor and clock), androidx.work.Logger and
// androidx.work.Tracer; only what SupportUtils uses.
package androidx.work

import android.util.Log
import java.util.concurrent.Executor

class Configuration(val executor: Executor, val clock: Any)

interface Tracer

open class Logger {
  open fun debug(tag: String, message: String) {
    Log.d(tag, message)
  }

  companion object {
    private val instance = Logger()

    @JvmStatic
    fun get(): Logger = instance
  }
}
