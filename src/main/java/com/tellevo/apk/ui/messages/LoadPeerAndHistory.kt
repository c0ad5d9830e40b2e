/*
 * Loads the peer's profile and then the chat history into caller-owned state. If the profile is
 * absent, a default UserDto is used, and an exception from either request reaches the caller.
 */
package com.tellevo.apk.ui.messages

import androidx.compose.runtime.MutableState

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.MessageDto
import com.tellevo.apk.core.network.UserDto

internal suspend fun loadPeerAndHistory(peerId: String, peer: MutableState<UserDto>, history: MutableState<List<MessageDto>>) {
    peer.value = ServiceLocator.network.api.userById(peerId).user ?: UserDto()
    history.value = ServiceLocator.network.api.messageHistory(peerId).messages
}
