/*
 * Serializable body pairing an access token with an optional full name and profile picture under
 * snake_case serial names.
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SocialSyncBody(
    @SerialName("access_token")
    val accessToken: String = "",

    @SerialName("full_name")
    val fullName: String? = null,

    @SerialName("profile_picture")
    val profilePicture: String? = null,
)
