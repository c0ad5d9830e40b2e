/*
 * Carries one deserialized saved flag, which reads as false when the field is missing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SavedResponse(val saved: Boolean = false)
