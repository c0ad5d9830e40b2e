/*
 * Decoded award reply; transactionId is nullable and stays null when its key is missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AwardResponse(val message: String = "", val transactionId: String? = null)
