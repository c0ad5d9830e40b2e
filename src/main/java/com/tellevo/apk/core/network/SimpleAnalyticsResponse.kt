package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Free-form analytics payload shared by several feature routes.
 */
@Serializable
data class SimpleAnalyticsResponse(val data: JsonObject = JsonObject(emptyMap()))
