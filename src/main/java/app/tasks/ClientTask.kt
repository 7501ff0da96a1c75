package app.tasks

import app.zenbenex.ModelClient

/** The client's task of [kind] (ModelClient keeps kind 2); it only holds the client. */
class ClientTask(@JvmField val kind: Int, @JvmField val client: ModelClient)
