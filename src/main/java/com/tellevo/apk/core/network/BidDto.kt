/*
 * Holds one bid on a job as JSON carries it, mapping snake_case keys to properties and carrying
 * the bidding freelancer's profile fields alongside.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string, zero, status
 * "pending" or a null creation time instead of failing.
 */
@Serializable
data class BidDto(
    val id: String = "",
    @SerialName("job_id") val jobId: String = "",
    @SerialName("freelancer_id") val freelancerId: String = "",
    val amount: Double = 0.0,
    val proposal: String = "",
    val status: String = "pending",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("freelancer_name")     val freelancerName: String = "",
    @SerialName("freelancer_picture")  val freelancerPicture: String = "",
    @SerialName("freelancer_rating")   val freelancerRating: Double = 0.0,
    @SerialName("freelancer_verified") val freelancerVerified: Int = 0,
    @SerialName("freelancer_city")     val freelancerCity: String = "",
)
