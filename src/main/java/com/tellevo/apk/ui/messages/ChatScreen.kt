/*
 * Shows a one-to-one chat with a peer: a header with the peer's avatar, name and call button, a
 * scrolling list of message bubbles, and an input row. When first composed for a peerId, it
 * connects the chat service and then loads the peer profile and history into two state holders
 * that the repository call fills directly. A second effect appends live message events to the same
 * list. Sending only passes the text to the chat service, so the list grows only from loaded
 * history and from incoming message events.
 */
package com.tellevo.apk.ui.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.CallInviteRequest
import com.tellevo.apk.core.network.MessageDto
import com.tellevo.apk.core.network.UserDto
import com.tellevo.apk.core.realtime.WsEvent
import com.tellevo.apk.core.util.formatTime
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(peerId: String, peerName: String, onBack: () -> Unit, onOpenCall: (String) -> Unit) {
    // Kept as a named MutableState, not only a delegate, so loadPeerAndHistory can write into it;
    // messages below reads and writes this same holder.
    val history = remember { mutableStateOf<List<MessageDto>>(emptyList()) }
    var messages by history
    var text by remember { mutableStateOf("") }
    var state by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    // Passed whole to loadPeerAndHistory like history; the header reads it through peer and falls
    // back to peerName while fullName is blank.
    val peerState = remember { mutableStateOf(UserDto()) }
    val peer by peerState
    // Read on every recomposition; if it is null, no bubble counts as mine, and the call button
    // shows because peerId != null.
    val me = ServiceLocator.auth.currentUser()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val chat = ServiceLocator.chat

    // Each call resets the screen to Loading. On success it marks the screen Ready, scrolls to the
    // newest message and marks the chat read. On failure the Error state carries a retry lambda
    // that runs load again.
    fun load() {
        state = ContentState.Loading
        scope.launch {
            ServiceLocator.repos.run {
                loadPeerAndHistory(peerId, peerState, history)
            }.onSuccess {
                state = ContentState.Ready
                // The emptiness check avoids scrolling to index -1; with 5 messages this scrolls
                // to index 4.
                scope.launch { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }
                chat.markRead(peerId)
            }.onFailure { e -> state = ContentState.Error(e.message ?: "Failed") { load() } }
        }
    }

    // Keyed on peerId, so opening another peer reconnects and reloads, while recompositions for
    // the same peer do not.
    LaunchedEffect(peerId) {
        chat.connect()
        load()
    }
    // Every event is handled in turn, so a burst of messages all reach the list.
    LaunchedEffect(peerId) { chat.events.collect { event ->
        // Events that are not messages are ignored.
        val m = (event as? WsEvent.Message)?.message
        // Matches both directions: a message from the peer, or one addressed to the peer, such as
        // the user's own sent message coming back as an event.
        if (m != null && (m.senderId == peerId || m.receiverId == peerId)) {
            // Assigning a new list replaces the state value, which is what makes the list
            // recompose; adding to the old list in place would not.
            messages = messages + m
            // Only incoming messages mark the chat read; the user's own outgoing messages do not.
            if (m.senderId == peerId) chat.markRead(peerId)
            scope.launch { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }
        }
    } }

    Box(Modifier.fillMaxSize().imePadding()) {
        Column(Modifier.fillMaxSize()) {
            // Header
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        "Back"
                    )
                }
                ProfileAvatar(peer.fullName.ifBlank { peerName }, peer.profilePicture, size = 34)
                Spacer(Modifier.width(8.dp))
                Column {
                    // Long names are cut to 28 characters so the header row stays on one line.
                    Text(
                        peer.fullName.ifBlank { peerName }.take(28),
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Shows the city, or @username when the city is blank.
                    Text(
                        peer.city.ifBlank { "@${peer.username}" },
                        color = Muted,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Takes up the leftover width, pushing the call button to the far end.
                Spacer(Modifier.weight(1f))
                // Call button, not shown in a chat with oneself.
                if (peerId != me?.id) {
                    TextButton(onClick = { onCall(scope, peerId, onOpenCall) }) {
                        Icon(
                            Icons.Filled.Call,
                            null,
                            tint = Rust
                        )
                    }
                }
            }
            // The weight lets the message list fill the space between the header and the input
            // row.
            PageScreen(state, Modifier.weight(1f)) {
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = 12.dp),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A message counts as mine when its senderId equals the current user's id.
                    items(messages) { m ->
                        MessageBubble(m, m.senderId == me?.id)
                    }
                }
            }
            Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface) {
                Row(
                    Modifier.fillMaxWidth().padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        modifier = Modifier.weight(1f)
                    )
                    // The input is trimmed, so text made only of spaces is not sent and stays in
                    // the field.
                    IconButton(onClick = {
                        val body = text.trim()
                        if (body.isNotEmpty()) {
                            chat.sendChat(peerId, body)
                            // Cleared right after handing off, without waiting for any result from
                            // sendChat.
                            text = ""
                            // Scrolls to the current last item; the sent message itself is added
                            // only when its event arrives.
                            scope.launch { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }
                        }
                    }) {
                        Icon(Icons.AutoMirrored.Filled.Send, "Send")
                    }
                }
            }
        }
    }
}

/** Invites the peer to a voice call, then opens the call screen for the new session. */
private fun onCall(scope: CoroutineScope, peerId: String, onOpenCall: (String) -> Unit) {
    scope.launch {
        // Only a successful invite opens the call screen, using the id the invite returns; a
        // failure opens nothing.
        ServiceLocator.repos.run { ServiceLocator.network.api.callInvite(CallInviteRequest(receiverId = peerId)) }
            .onSuccess { onOpenCall(it.id) }
    }
}

/**
 * Draws one message, pushed to the end for the user's own messages and to the start for others.
 */
@Composable
private fun MessageBubble(m: MessageDto, mine: Boolean) {
    Row(Modifier.fillMaxWidth()) {
        // A weighted spacer on the opposite side does the alignment: before the bubble for mine,
        // after it for others.
        if (mine) Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            // Own messages get a small bottom-end corner, and others get a small top-end corner.
            Surface(
                shape = RoundedCornerShape(
                    topStart = 18.dp,
                    topEnd = if (mine) 18.dp else 4.dp,
                    bottomEnd = if (mine) 4.dp else 18.dp,
                    bottomStart = 18.dp
                ),
                color = if (mine) Rust else MaterialTheme.colorScheme.surfaceVariant
            ) {
                Text(
                    m.message,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    color = if (mine) Color.White else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The time sits under the bubble, on the same side because of the Column's alignment.
            Text(
                formatTime(m.createdAt),
                color = Muted,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
            )
        }
        if (!mine) Spacer(Modifier.weight(1f))
    }
}
