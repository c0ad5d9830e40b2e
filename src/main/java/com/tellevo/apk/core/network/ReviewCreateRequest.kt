/*
 * Serializable request body for creating a review of a reviewee, optionally tied to a job.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts any missing key; rating falls back to 5.
 */
@Serializable
data class ReviewCreateRequest(
    val jobId: String? = null,
    val revieweeId: String = "",
    val rating: Int = 5,
    val comment: String = "",
    val role: String = "",
)
