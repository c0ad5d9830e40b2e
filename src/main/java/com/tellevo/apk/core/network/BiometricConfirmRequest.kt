/*
 * Serializable request with transaction and selfie strings that default to empty, plus nullable
 * audio data and MIME type.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BiometricConfirmRequest(
    val transactionId: String = "",
    val selfieData: String = "",
    val audioData: String? = null,
    val mimeType: String? = null,
)
