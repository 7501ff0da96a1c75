package app.hooks

/** What the host app sets on a client to hear of its events (ModelClient.eventListener). */
interface ClientListener
