/*
 * Loads a JSON error catalogue from a classpath resource into a map from error code to template,
 * and each template can hold per-reason templates. The map is built once, when the object is first
 * initialized, and a failed load leaves it empty or partly filled. Lookups use the "detail"
 * variable to choose a reason template and otherwise return the base entry, and formatMessage
 * fills {name} placeholders from a variable map.
 */
package app.zenbenex

import util.Helpers

object ErrorCatalogue {
    val errors: Map<String, ErrorTemplate> = loadErrors()

    private fun loadErrors(): Map<String, ErrorTemplate> {
        val result = LinkedHashMap<String, ErrorTemplate>()
        try {
            val text = ErrorCatalogue::class.java
                .getResourceAsStream("/ai/quaroren/tajweedformer/errors.json")
                ?.use { it.readBytes() }
                ?.toString(Charsets.UTF_8)
                ?: throw IllegalStateException(
                    "the error catalogue /ai/quaroren/tajweedformer/errors.json is not in the SDK"
                )

            val root = Helpers.parseJson(text) as Map<*, *>
            root["docs_base"] // read but not used
            val list = root["errors"] as List<*>

            for (item in list) {
                val entry = item as Map<*, *>
                val reasonsRaw = entry["reasons"]
                // Each nested reason gets an empty reasons map of its own, so reason lookup goes
                // only one level deep.
                val reasons: Map<String, ErrorTemplate> = if (reasonsRaw is Map<*, *>) {
                    reasonsRaw.entries.associate { (rk, rv) ->
                        val rm = rv as Map<*, *>
                        (rk as String) to ErrorTemplate(
                            rm["message"] as String,
                            rm["fix"] as String,
                            emptyMap<String, ErrorTemplate>(),
                        )
                    }
                } else {
                    emptyMap()
                }

                // If a code appears twice, the later entry replaces the earlier one but keeps the
                // earlier one's position in the map's order.
                result[entry["code"] as String] = ErrorTemplate(
                    entry["message"] as String,
                    entry["fix"] as String,
                    reasons,
                )
            }
        } catch (e: Exception) {
            // Entries loaded before the failure are kept.
        }
        return result
    }

    @JvmStatic fun formatMessage(template: String, vars: Map<String, String>): String {
        // Placeholder names may contain only lowercase letters and underscores. For example, "Got
        // {detail}" with detail=x becomes "Got x", a name missing from vars becomes an empty
        // string, and "{Name}" is left unchanged.
        val pattern = Regex("""\{([a-z_]+)\}""")
        return pattern.replace(template) { match -> vars[match.groupValues[1]] ?: "" }
    }

    @JvmStatic fun serverRejectedDetails(): List<String> {
        // Returns the reason keys in catalogue order, or an empty list if the server_rejected code
        // is not in the catalogue.
        return errors["server_rejected"]?.reasons?.keys?.map { it as String } ?: emptyList()
    }

    /**
     * Returns the concrete template — the one with the correct fix text.
     * With a known "detail" value in vars this is the matching entry of .reasons,
     * otherwise the base entry itself.
     */
    @JvmStatic fun findError(code: String, vars: Map<String, String>): ErrorTemplate? {
        // An unknown code returns null instead of falling back to any other entry.
        val base = errors[code] ?: return null
        val detail = vars["detail"]
        if (detail != null) {
            val specific = base.reasons[detail] as ErrorTemplate?
            if (specific != null) return specific
        }
        return base
    }
}
