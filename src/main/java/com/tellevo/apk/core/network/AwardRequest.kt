/*
 * Serializable payload carrying one freelancer id, which defaults when the key is absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AwardRequest(val freelancerId: String = "")
