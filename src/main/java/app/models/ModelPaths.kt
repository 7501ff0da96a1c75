package app.models

import app.zenbenex.ModelBundle2

/**
 * The context a recognizer opens: the one asked for (fetched later when it is not installed), else
 * the runtime's selected context when the build has it installed, else the manifest's default.
 */
fun resolveModelPath(bundle: ModelBundle2, requested: String?, selected: Any?): String {
    if (requested != null) return requested
    if (selected is String && bundle.files.contains(selected)) return selected
    return bundle.config.build
}
