/*
 * Decoded response with a success flag, message, reference, amount and job title; missing JSON
 * fields take defaults of false, empty text or zero.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelebirrInitResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerialName("telebirrRef") val telebirrRef: String = "",
    val amount: Double = 0.0,
    @SerialName("jobTitle") val jobTitle: String = ""
)
