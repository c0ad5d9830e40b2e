/*
 * Serializable referral record whose two snake_case JSON keys map onto camelCase properties
 * through @SerialName.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to an empty string or zero because every property has a default.
 */
@Serializable
data class ReferralDto(
    val code: String = "",
    @SerialName("referrer_id") val referrerId: String = "",
    @SerialName("referral_count") val referralCount: Int = 0,
)
