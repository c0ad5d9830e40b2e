/*
 * Serializable tip record with id, receiver, amount, message and an optional sender; every field
 * has a default, so missing keys still decode.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TipsDto(
    val id:String= "",
    @SerialName("receiver_id")
    val receiverId:String ="",

    val amount: Double =0.0,
    val message: String="",
    val sender: UserDto?= null,

)
