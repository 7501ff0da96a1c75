// Stand-in for androidx.work.impl.background.greedy.GreedyScheduler, the in-process scheduler.
package androidx.work.impl.background.greedy

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.constraints.trackers.Trackers

/**
 * Only holds its arguments, while the real scheduler schedules work.
 */
class GreedyScheduler(
  val context: Context, val configuration: Configuration, val trackers: Trackers, val processor: Processor,
  val launcher: WorkLauncherImpl, val taskExecutor: Any,
) : Scheduler
