/*
 * Serializable tip request holding receiver, amount and message, with the receiver id sent under
 * the JSON key receiver_id.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TipRequest(
          @SerialName("receiver_id")
          val receiverId: String= "",
          val amount:Double=0.00,
          val message: String = ""
)
