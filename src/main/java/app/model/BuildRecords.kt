package app.model

import app.zenbenex.EventBuilder

/**
 * The build record of a stored models/current.json map (model_id, repo, build, version, folder,
 * key_id, as ModelClient writes it), or null when model_id or build is missing.
 */
fun buildFromMap(map: Map<*, *>): EventBuilder? {
    val modelId = map["model_id"] as? String ?: return null
    val revision = map["build"] as? String ?: return null
    return EventBuilder(
        modelId,
        map["repo"] as? String,
        revision,
        map["version"] as? String,
        map["folder"] as? String,
        map["key_id"] as? String,
    )
}
