/*
 * Renders the chat composer: a text field bound to caller-owned text state, and a send button that
 * is enabled only while that text has non-whitespace content. Pressing send trims the text and
 * sends it through the chat socket in the caller's scope. After the send returns, it appends a
 * local copy to the shared history, clears the field and scrolls the list to the new last item.
 * Because text and history are MutableState held by the caller, the message list sees each change
 * at once.
 */
package com.tellevo.apk.ui.messages

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.MessageDto
import com.tellevo.apk.core.realtime.ChatSocket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ChatInputRowContent(scope: CoroutineScope, peerId: String, listState: LazyListState, chat: ChatSocket, text: MutableState<String>, history: MutableState<List<MessageDto>>) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // weight(1f) gives the field all the row width left after the spacer and button, and it
        // grows to four lines before scrolling its content.
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Message") },
            maxLines = 4,
        )
        Spacer(Modifier.width(6.dp))
        // The isNotBlank check here matches the early return in sendMessage, so a whitespace-only
        // draft can neither be tapped nor sent.
        IconButton(
            onClick = { sendMessage(scope, text, chat, peerId, history, listState) },
            enabled = text.value.isNotBlank(),
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
        }
    }
}

// Sends the trimmed input; blank input is ignored.
private fun sendMessage(scope: CoroutineScope, text: MutableState<String>, chat: ChatSocket, peerId: String, history: MutableState<List<MessageDto>>, listState: LazyListState) {
    // For example, an input of "  hi  " is sent and stored as "hi".
    val t = text.value.trim()
    if (t.isBlank()) return
    scope.launch {
        // The socket echoes the stored message later; history gets a local copy at once. If send
        // throws, the text and history stay unchanged.
        chat.sendChat(peerId, t)
        // The sender id is empty when no user is signed in.
        val sent = MessageDto(senderId = ServiceLocator.auth.currentUser()?.id ?: "", receiverId = peerId, message = t)
        history.value = history.value + sent
        text.value = ""
        // The list has at least one item here, so with three messages after the append it scrolls
        // to index 2.
        scope.launch { listState.animateScrollToItem(history.value.size - 1) }
    }
}
