/*
 * Shows one call session and lets this user answer or end it, polling the session every two
 * seconds for the other side's changes. Every response, from the poll or from a button, passes
 * through show. show stores the session and calls onClose the first time the status is ended or
 * declined. Whether this user is the session's receiver decides which peer is shown and which
 * buttons appear.
 */
package com.tellevo.apk.ui.calls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import com.tellevo.apk.core.network.CallSessionDto
import com.tellevo.apk.ui.components.OutlineBtn
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.theme.Charcoal
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.RustSoft
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One call session: the receiver accepts or declines a ringing call, either side ends it, and the
 * screen closes once the call is declined or ended. Audio and video are a device: the stage below
 * is a plain stand-in, and no call SDK is started.
 */
@Composable
fun CallScreen(sessionId: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Read on each composition and compared with the session's receiver id to tell an incoming
    // call from an outgoing one.
    val me = ServiceLocator.auth.currentUser()
    var call by remember { mutableStateOf<CallSessionDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var closed by remember { mutableStateOf(false) }

    // Closes once only, whether the poll or this side's own action saw the call finish.
    fun show(result: Result<CallSessionDto>) {
        // A failed fetch leaves call as it was and only sets error, so the last known session
        // stays on screen.
        result.onSuccess { call = it; if (!closed && (it.status == "ended" || it.status == "declined")) { closed = true; onClose() } }
            .onFailure { error = ServiceLocator.repos.messageOf(it) }
    }
    // Each button passes in one API call; step receives sessionId, and its result goes through
    // show, just like a poll result. The new status therefore shows at once rather than at the
    // next poll.
    fun act(step: suspend (String) -> CallSessionDto) {
        scope.launch { show(ServiceLocator.repos.run { step(sessionId) }) }
    }
    // The other side's answer arrives by asking again every two seconds.
    LaunchedEffect(sessionId) {
        // Runs until LaunchedEffect is cancelled, which happens when the screen leaves composition
        // or sessionId changes. Finishing the call alone does not stop the loop.
        while (true) {
            show(ServiceLocator.repos.run { ServiceLocator.network.api.callSession(sessionId) })
            delay(2_000)
        }
    }

    // Copied to a local val because call is a delegated state property, and Kotlin cannot
    // smart-cast it across the checks below.
    val c = call
    // False while no session has loaded, and also when me is null, because a String id never
    // equals null. In those cases the screen treats the call as outgoing and shows the receiver.
    val incoming = c != null && c.receiver.id == me?.id
    val peer = if (incoming) c?.caller else c?.receiver
    Column(Modifier.fillMaxSize().background(Charcoal).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(48.dp))
        ProfileAvatar(peer?.name ?: "", peer?.picture, peer?.verified == 1, 96)
        Spacer(Modifier.height(16.dp))
        Text(peer?.name ?: "", color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Text(
            when {
                c == null -> "Connecting…"
                // Checked before the plain ringing case, so the receiver reads Incoming call while
                // the caller reads Ringing…; any other status, such as ended, shows as Call ended.
                c.status == "ringing" && incoming -> "Incoming call"
                c.status == "ringing" -> "Ringing…"
                c.status == "accepted" -> "In call"
                else -> "Call ${c.status}"
            },
            color = Color(0xFFE9E6DF), style = MaterialTheme.typography.titleMedium,
        )
        error?.let { Text(it, color = RustSoft, style = MaterialTheme.typography.bodySmall) }
        Box(Modifier.fillMaxWidth().weight(1f).padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
            Text("Audio stand-in: no media device here", color = Muted, style = MaterialTheme.typography.labelMedium)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only the receiver of a ringing call gets Decline and Accept. Everyone else gets End
            // call, including while the session is still null.
            if (c?.status == "ringing" && incoming) {
                OutlineBtn("Decline", { act { ServiceLocator.network.api.declineCall(it) } }, Modifier.weight(1f))
                SolidBtn("Accept", { act { ServiceLocator.network.api.acceptCall(it) } }, Modifier.weight(1f))
            } else {
                SolidBtn("End call", { act { ServiceLocator.network.api.endCall(it) } }, Modifier.weight(1f))
            }
        }
    }
}
