// Stand-ins for WorkManager's database pieces under the names SupportUtils uses: QueuedExecutor (kind 1 =
// androidx.work.impl.utils.SerialExecutorImpl, kind 0 = androidx.room.TransactionExecutor: runs tasks one
// at a time in order on the given executor), WorkMigrations (androidx.work.impl.Migration_x_y) and
// ContextMigration (RescheduleMigration / WorkMigration9To10).
package app.db

import android.content.Context
import androidx.room.migration.Migration
import java.util.ArrayDeque
import java.util.concurrent.Executor

class QueuedExecutor(private val executor: Executor, val kind: Int) : Executor {
  private val tasks = ArrayDeque<Runnable>()
  private var active: Runnable? = null

  @Synchronized
  override fun execute(command: Runnable) {
    tasks.add(Runnable {
      try {
        command.run()
      } finally {
        scheduleNext()
      }
    })
    if (active == null) scheduleNext()
  }

  @Synchronized
  private fun scheduleNext() {
    active = tasks.poll()
    active?.let { executor.execute(it) }
  }
}

object WorkMigrations {
  @JvmField val MIGRATION_1_2 = Migration(1, 2)
  @JvmField val MIGRATION_3_4 = Migration(3, 4)
  @JvmField val MIGRATION_4_5 = Migration(4, 5)
  @JvmField val MIGRATION_6_7 = Migration(6, 7)
  @JvmField val MIGRATION_7_8 = Migration(7, 8)
  @JvmField val MIGRATION_8_9 = Migration(8, 9)
  @JvmField val MIGRATION_11_12 = Migration(11, 12)
  @JvmField val MIGRATION_12_13 = Migration(12, 13)
  @JvmField val MIGRATION_15_16 = Migration(15, 16)
  @JvmField val MIGRATION_16_17 = Migration(16, 17)
}

class ContextMigration(val context: Context, startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
  constructor(context: Context) : this(context, 9, 10)
}
