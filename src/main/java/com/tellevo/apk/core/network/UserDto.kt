/*
 * Holds one user's profile as decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * through SerialName onto Kotlin names. Every field has a default, so a key absent from the
 * payload decodes to an empty string, null, zero or the "client" role instead of failing. The
 * properties in the class body are getters that derive role checks, a skill list, display initials
 * and subscription state from the stored fields each time they are read.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: String = "",
    val email: String = "",
    @SerialName("full_name") val fullName: String = "",
    val username: String = "",
    val phone: String = "",
    val city: String = "",
    val role: String = "client",
    @SerialName("profile_picture") val profilePicture: String = "",
    val bio: String = "",
    val skills: String? = null,
    val languages: String? = null,
    @SerialName("experience_years") val experienceYears: Int? = null,
    @SerialName("hourly_rate") val hourlyRate: Double? = null,
    val twitter: String = "",
    val linkedin: String = "",
    val facebook: String = "",
    val instagram: String = "",
    val tiktok: String = "",
    val telegram: String = "",
    val github: String = "",
    val website: String = "",
    @SerialName("page_headline") val pageHeadline: String? = null,
    @SerialName("page_about") val pageAbout: String? = null,
    @SerialName("page_cta_text") val pageCtaText: String? = null,
    @SerialName("page_cta_url") val pageCtaUrl: String? = null,
    @SerialName("page_accent") val pageAccent: String? = null,
    val verified: Int = 0,
    val rating: Double = 0.0,
    @SerialName("review_count") val reviewCount: Int = 0,
    @SerialName("pro_status") val proStatus: String? = null,
    @SerialName("pro_source") val proSource: String? = null,
    @SerialName("pro_granted_at") val proGrantedAt: String? = null,
    @SerialName("pro_expires_at") val proExpiresAt: String? = null,
    @SerialName("resume_url") val resumeUrl: String? = null,
    @SerialName("last_active_at") val lastActiveAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("gig_count") val gigCount: Int? = null,
) {
    // Role checks ignore case, so "Freelancer" or "ADMIN" match; the default "client" role makes
    // both false.
    val isFreelancer get() = role.equals("freelancer", ignoreCase = true)
    val isAdmin get() = role.equals("admin", ignoreCase = true)
    // Not stored: parseSkillList runs on the raw skills string on every read.
    val skillsList get() = parseSkillList(skills)
    // Up to two initials from the full name, else the username's first letter, else "E"
    val initials: String get() = fullName.trim().split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString("") { it.firstOrNull()?.uppercase() ?: "" }
        .ifBlank { username.takeIf { it.isNotBlank() }?.firstOrNull()?.uppercase() ?: "E" }
    // Exact, case-sensitive match on two values; null or any other string, such as "Active", gives
    // false.
    val hasPro get() = proStatus == "active" || proStatus == "lifetime"
}
