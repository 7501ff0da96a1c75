package app.json

import util.Helpers

/** Parses JSON text (maps, lists, strings, numbers, booleans, null). */
fun parseJson(text: String): Any? = Helpers.parseJson(text)

/** Writes a value of those kinds as JSON text. */
fun toJsonString(value: Any?): String = Helpers.toJson(value)
