// Stand-ins for androidx.work.impl: WorkDatabase, Processor, Scheduler and Schedulers.TAG, WorkLauncherImpl,
// WorkManagerImpl, CleanupCallback and OperationImpl; they hold what they are given (the project only builds them).
package androidx.work.impl

import android.content.Context
import androidx.room.RoomDatabase
import androidx.work.Configuration
import androidx.work.impl.constraints.trackers.Trackers

abstract class WorkDatabase : RoomDatabase() {
  // workTagDao() and workSpecDao() under their shrunk names (CallableTask kind 2).
  open fun x(): dao.TagDao = dao.TagDao(this)
  open fun w(): androidx.work.impl.model.WorkSpecDao = androidx.work.impl.model.WorkSpecDao()
}

interface Scheduler

object Schedulers {
  const val TAG = "WM-Schedulers"
}

class Processor(val context: Context, val configuration: Configuration, val taskExecutor: Any, @JvmField val workDatabase: WorkDatabase)

class WorkLauncherImpl(val processor: Processor, val taskExecutor: Any)

class CleanupCallback(val clock: Any) : RoomDatabase.Callback()

class OperationImpl(val state: Any, val future: Any)

class WorkManagerImpl(
  val context: Context, val configuration: Configuration, val taskExecutor: Any, val workDatabase: WorkDatabase,
  val schedulers: List<Scheduler>, val processor: Processor, val trackers: Trackers,
)
