/*
 * Carries one review between the app and the network, mapping snake_case JSON keys onto Kotlin
 * properties; every property has a default, so a payload missing any key still decodes.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A review lacking "rating" decodes as 5, and one lacking "job_id" or "created_at" decodes as
 * null.
 */
@Serializable
data class ReviewDto(
    val id: String = "",
    @SerialName("job_id") val jobId: String? = null,
    @SerialName("reviewer_id") val reviewerId: String = "",
    @SerialName("reviewee_id") val revieweeId: String = "",
    val rating: Int = 5,
    val comment: String = "",
    val role: String = "",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("reviewer_name") val reviewerName: String = "",
    @SerialName("reviewer_picture") val reviewerPicture: String = "",
)
