/*
 * Wraps one UserDto; a missing user key decodes to UserDto().
 */
package com.tellevo.apk.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val user: UserDto = UserDto()
)
