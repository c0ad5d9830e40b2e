/*
 * Serializable wrapper whose freelancers list defaults to empty when the key is missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class FreelancersResponse(
    val freelancers: List<FreelancerCardDto> = emptyList(),
)
