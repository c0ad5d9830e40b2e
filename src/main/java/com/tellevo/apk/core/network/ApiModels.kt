package com.tellevo.apk.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

// ---------- Lenient JSON config (ignoreUnknownKeys + coerce + defaults) ----------
val JsonConfig = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true      // null → default where possible
    encodeDefaults = true
    isLenient = true
}

// Parse a JSON array-or-list string field safely (returns [] on anything unexpected).
fun parseJsonArrayOrList(raw: String?): List<JsonElement> {
    // Null, empty and whitespace-only input returns early without reaching the parser.
    if (raw.isNullOrBlank()) return emptyList()
    return try {
        // jsonArray throws when the top level is an object or a scalar, so those inputs also end
        // up as an empty list.
        JsonConfig.parseToJsonElement(raw).jsonArray.toList()
    } catch (e: Exception) {
        emptyList()
    }
}

// String-only convenience: each entry may be a string, an array of strings, or an object;
// for an object the first present of url/src/value/name is taken.
fun parseStringList(raw: String?): List<String> =
    parseJsonArrayOrList(raw).flatMap { item ->
        when (item) {
            is JsonObject ->
                listOfNotNull(listOf("url", "src", "value", "name")
                    .firstNotNullOfOrNull { key -> item[key]?.jsonPrimitive?.contentOrNull })
            is JsonArray -> item.mapNotNull { it.jsonPrimitive.contentOrNull }
            else -> listOfNotNull(item.jsonPrimitive.contentOrNull)
        }
    }

/**
 * Skills accept the same entry shapes as any string list.
 */
fun parseSkillList(raw: String?): List<String> = parseStringList(raw)
