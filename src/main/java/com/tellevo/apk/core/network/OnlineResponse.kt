package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Online flags keyed by user id.
 */
@Serializable
data class OnlineResponse(val online: Map<String, Boolean> = emptyMap())
