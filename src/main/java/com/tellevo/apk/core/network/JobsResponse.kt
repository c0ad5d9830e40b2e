/*
 * Wraps a list of jobs; if the jobs key is absent, it decodes to an empty list.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class JobsResponse(
    val jobs: List<JobDto> = emptyList(),
)
