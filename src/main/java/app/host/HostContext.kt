package app.host

/** The host app's options as ModelClient is built with them (ConfigLoader passes its RecorderBridge). */
typealias HostContext = recorder.RecorderBridge
