/*
 * Decodes one job as the backend sends it, mapping snake_case keys to properties through
 * SerialName, and derives budget, a display range built from the two budget bounds.
 */
package com.tellevo.apk.core.network

import com.tellevo.apk.core.util.formatEtb
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing any key still decodes; media is a JSON string.
 */
@Serializable
data class JobDto(
    val id: String = "",
    @SerialName("client_id") val clientId: String = "",
    @SerialName("freelancer_id") val freelancerId: String? = null,
    val title: String = "",
    val description: String = "",
    val category: String = "",
    @SerialName("budget_min") val budgetMin: Double = 0.0,
    @SerialName("budget_max") val budgetMax: Double = 0.0,
    val status: String = "open",
    val deadline: String? = null,
    val location: String? = null,
    val media: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("client_name") val clientName: String = "",
    @SerialName("client_picture") val clientPicture: String = "",
    @SerialName("bid_count") val bidCount: Int = 0,
) {
    /**
     * Each bound goes through formatEtb and the two are joined by an en dash, so equal bounds
     * still show the same amount twice.
     */
    val budget: String get() = "${formatEtb(budgetMin)} – ${formatEtb(budgetMax)}"
}
