/*
 * Jumps without animation to the last message, for example to index 4 of five. An empty history is
 * skipped, which avoids scrolling to index -1.
 */
package com.tellevo.apk.ui.messages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.tellevo.apk.core.network.MessageDto

internal suspend fun scrollToLastMessage(listState: LazyListState, history: MutableState<List<MessageDto>>) {
    if (history.value.isNotEmpty()) {
        listState.scrollToItem(history.value.size - 1)
    }
}
