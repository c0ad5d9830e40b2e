/*
 * Serializable pairing of a referral with its signup count; omitted fields decode to their
 * defaults.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ReferralResponse(
    val referral: ReferralDto = ReferralDto(),
    val signups: Int = 0,
)
