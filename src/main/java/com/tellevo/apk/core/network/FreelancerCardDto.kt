package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A seller in the freelancers list; skills arrive as a JSON string, as in UserDto.
 */
@Serializable
data class FreelancerCardDto(
    @SerialName("user_id") val userId: String = "",
    @SerialName("full_name") val fullName: String = "",
    val username: String = "",
    @SerialName("profile_picture") val profilePicture: String = "",
    val city: String = "",
    val verified: Int = 0,
    val rating: Double = 0.0,
    @SerialName("review_count") val reviewCount: Int = 0,
    @SerialName("gig_count") val gigCount: Int = 0,
    val skills: String? = null,
) {
    val skillsList get() = parseSkillList(skills)
}
