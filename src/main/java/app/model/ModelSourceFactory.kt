package app.model

import android.content.Context

/** The context-bound source factory ConfigLoader hands to ApiConfig (kind 4); callers only keep it. */
class ModelSourceFactory(@JvmField val context: Context, @JvmField val kind: Int)
