/*
 * Serializable call invitation record; any omitted field decodes to its default, and status
 * defaults to ringing.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CallInviteResponse(
    val id: String = "",
    val roomId: String = "",
    val video: Boolean = false,
    val status: String = "ringing",
)
