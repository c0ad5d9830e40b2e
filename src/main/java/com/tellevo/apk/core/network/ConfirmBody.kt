/*
 * Serializable body with a transaction id and an optional telebirrRef, which is null when absent.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmBody(val transactionId: String = "", val telebirrRef: String? = null)
