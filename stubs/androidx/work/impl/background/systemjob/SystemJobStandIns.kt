// Stand-ins for androidx.work.impl.background.systemjob.SystemJobService and SystemJobScheduler.
package androidx.work.impl.background.systemjob

import android.app.job.JobService
import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase

abstract class SystemJobService : JobService()

/**
 * Only holds its arguments, while the real scheduler schedules jobs.
 */
class SystemJobScheduler(val context: Context, val workDatabase: WorkDatabase, val configuration: Configuration) : Scheduler
