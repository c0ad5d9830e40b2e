/*
 * Decodes a JSON body whose "analytics" key holds overview data, using a default OverviewDto when
 * that key is absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OverviewResponse(
    val analytics: OverviewDto = OverviewDto(),
)
