/*
 * Request body holding one package identifier, serialized under the JSON key package_id.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscribeRequest(
    @SerialName("package_id") val packageId: String = ""
)
