/*
 * Wraps a list of tips; a missing tips key decodes to an empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TipListResponse(
    val tips: List<TipsDto> = emptyList()
)
