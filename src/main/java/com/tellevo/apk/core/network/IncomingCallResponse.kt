package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

/**
 * The newest call ringing for the signed-in user; null when there is none.
 */
@Serializable
data class IncomingCallResponse(val call: CallSessionDto? = null)
