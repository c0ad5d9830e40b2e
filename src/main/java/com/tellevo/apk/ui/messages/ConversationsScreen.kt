/*
 * Lists the user's conversations for the Messages tab. On first composition, fetchInto loads them
 * into list and moves content through Loading, then Ready or Error with a retry, and PageScreen
 * renders by that state. Each row shows the other user, the last message cut to one line, its
 * relative time and an unread badge. Tapping a row passes that user's id and name to
 * cbs.onOpenChat.
 */
package com.tellevo.apk.ui.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.ConversationDto
import com.tellevo.apk.core.util.relativeTime
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.misc.fetchInto
import com.tellevo.apk.ui.shell.MainCallbacks

/** The Messages tab: one row a conversation, with its last message and unread count; a row opens the chat. */
@Composable
fun ConversationsScreen(cbs: MainCallbacks, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    // Starts at Loading so the spinner shows before the first fetch has run.
    val content = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val list = remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    // Keyed on Unit, so the fetch runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { fetchInto(scope, content, list) { ServiceLocator.network.api.conversations().conversations } }
    Column(modifier.fillMaxSize()) {
        Text("Messages", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.headlineMedium)
        PageScreen(content.value, Modifier.weight(1f)) {
            // The empty state can only appear after a successful load, because PageScreen draws
            // this content only when the state is Ready.
            if (list.value.isEmpty()) EmptyState("No conversations", "Message a seller from a gig or a profile")
            else LazyColumn {
                items(list.value) { c ->
                    ListItem(
                        leadingContent = { ProfileAvatar(c.otherUserName, c.otherUserPicture, size = 40) },
                        headlineContent = { Text(c.otherUserName) },
                        supportingContent = { Text(c.lastMessage, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        trailingContent = {
                            Column {
                                Text(relativeTime(c.lastMessageTime), style = MaterialTheme.typography.labelSmall)
                                // The badge shows only for a positive count; zero shows nothing.
                                if (c.unreadCount > 0) Badge { Text(c.unreadCount.toString()) }
                            }
                        },
                        modifier = Modifier.clickable { cbs.onOpenChat(c.otherUserId, c.otherUserName) },
                    )
                }
            }
        }
    }
}
