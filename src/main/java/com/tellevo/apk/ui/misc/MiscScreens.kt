/*
 * Menu sub-screens for saved gigs, alerts and plans, each with a BackHeader over a body that
 * PageScreen renders from a ContentState. fetchInto and load are the loaders: they set Loading,
 * run the API calls through repos.run, then set Ready or an Error whose retry calls the same
 * loader again with the same arguments. Alert actions reload the list after they succeed. The
 * plans screen keeps the current plan in mine and the plan being bought in busyId.
 */
package com.tellevo.apk.ui.misc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.MyPackage
import com.tellevo.apk.core.network.NotificationDto
import com.tellevo.apk.core.network.PackageDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.core.util.relativeTime
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Back arrow and title over a menu sub-screen. */
@Composable
internal fun BackHeader(title: String, onBack: () -> Unit, action: @Composable () -> Unit = {}) {
    // The title takes the remaining width, which pushes the optional action to the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
        action()
    }
}

/** Runs [fetch] into [content], with a retry on failure. */
internal fun <T> fetchInto(scope: CoroutineScope, content: MutableState<ContentState>, target: MutableState<T>, fetch: suspend () -> T) {
    // Set before the launch, so a retry from the Error page brings the spinner back at once.
    content.value = ContentState.Loading
    scope.launch {
        // repos.run wraps fetch in a Result. On success, target is written before content turns
        // Ready, so the Ready body draws the new value.
        ServiceLocator.repos.run(fetch)
            .onSuccess { target.value = it; content.value = ContentState.Ready }
            .onFailure { content.value = ContentState.Error(ServiceLocator.repos.messageOf(it)) { fetchInto(scope, content, target, fetch) } }
    }
}

/** The gigs the user bookmarked; a row opens the gig. */
@Composable
fun SavedScreen(onBack: () -> Unit, onOpenGig: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val gigs = remember { mutableStateOf<List<GigDto>>(emptyList()) }
    // Loads once when the screen enters composition.
    LaunchedEffect(Unit) { fetchInto(scope, content, gigs) { ServiceLocator.network.api.savedGigs().gigs } }
    Column(Modifier.fillMaxSize()) {
        BackHeader("Saved", onBack)
        PageScreen(content.value, Modifier.weight(1f)) {
            if (gigs.value.isEmpty()) EmptyState("Nothing saved", "Tap the bookmark on a gig to keep it here")
            else LazyColumn {
                items(gigs.value) { g ->
                    ListItem(
                        headlineContent = { Text(g.title) },
                        supportingContent = { Text(g.freelancerName) },
                        trailingContent = { Text(formatEtb(g.price), color = Rust, fontWeight = FontWeight.Bold) },
                        modifier = Modifier.clickable { onOpenGig(g.id) },
                    )
                }
            }
        }
    }
}

/** Alerts; tapping an unread one marks it read, and "Mark all read" clears them all. */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val list = remember { mutableStateOf<List<NotificationDto>>(emptyList()) }
    // Reloads through fetchInto, so after each successful mark the page shows the spinner again
    // until the fresh list arrives.
    fun load() = fetchInto(scope, content, list) { ServiceLocator.network.api.notifications().notifications }
    // Runs one mark call and reloads only on success; on failure nothing changes on screen.
    fun mark(call: suspend () -> Unit) {
        scope.launch { ServiceLocator.repos.run { call() }.onSuccess { load() } }
    }
    LaunchedEffect(Unit) { load() }
    Column(Modifier.fillMaxSize()) {
        BackHeader("Alerts", onBack) {
            TextButton(onClick = { mark { ServiceLocator.network.api.markAllRead() } }) { Text("Mark all read", color = Rust) }
        }
        PageScreen(content.value, Modifier.weight(1f)) {
            if (list.value.isEmpty()) EmptyState("No alerts", "Orders and job updates show here")
            else LazyColumn {
                // Unread rows, where read is 0, get a bold title and "New" and are the only
                // clickable ones, so tapping a read alert does nothing; read rows show their
                // relative time instead.
                items(list.value) { n ->
                    ListItem(
                        headlineContent = { Text(n.title, fontWeight = if (n.read == 0) FontWeight.Bold else FontWeight.Normal) },
                        supportingContent = { Text(n.message) },
                        trailingContent = { Text(if (n.read == 0) "New" else relativeTime(n.createdAt), color = if (n.read == 0) Rust else Muted) },
                        modifier = Modifier.clickable(enabled = n.read == 0) { mark { ServiceLocator.network.api.markNotifRead(n.id) } },
                    )
                }
            }
        }
    }
}

/** Loads the plans and the user's current one; a failure offers itself as the retry. */
internal fun load(scope: CoroutineScope, content: MutableState<ContentState>, list: MutableState<List<PackageDto>>, mine: MutableState<MyPackage?>) {
    // Both requests share one repos.run block, packages first, so the failure of either one shows
    // the Error page.
    content.value = ContentState.Loading
    scope.launch {
        ServiceLocator.repos.run {
            list.value = ServiceLocator.network.api.packages().packages
            // list is already written when myPackage is requested, so if this second call fails,
            // list holds the new plans while the page shows the error.
            mine.value = ServiceLocator.network.api.myPackage()
        }.onSuccess { content.value = ContentState.Ready }
            .onFailure { content.value = ContentState.Error(ServiceLocator.repos.messageOf(it)) { load(scope, content, list, mine) } }
    }
}

/** Plans: the current one, and each plan with its Subscribe button (a purchase, settled by the backend). */
@Composable
fun PackagesScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val list = remember { mutableStateOf<List<PackageDto>>(emptyList()) }
    val mine = remember { mutableStateOf<MyPackage?>(null) }
    // Id of the plan whose Subscribe button shows the spinner, or null when none does.
    val busyId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { load(scope, content, list, mine) }
    Column(Modifier.fillMaxSize()) {
        BackHeader("Plans", onBack)
        PageScreen(content.value, Modifier.weight(1f)) {
            LazyColumn(contentPadding = PaddingValues(16.dp)) {
                // A null mine and a null package_ both read as Free.
                item { Text("Current plan: ${mine.value?.package_?.name ?: "Free"}", style = MaterialTheme.typography.titleMedium) }
                items(list.value) { p ->
                    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                        Text(p.name, style = MaterialTheme.typography.titleMedium)
                        Text(formatEtb(p.price) + " / month", color = Rust, fontWeight = FontWeight.Bold)
                        // Blank descriptions are skipped instead of leaving an empty line.
                        if (p.description.isNotBlank()) Text(p.description, color = Muted, style = MaterialTheme.typography.bodySmall)
                        p.features.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                        Spacer(Modifier.padding(4.dp))
                        // The click handler is a PackageSubscribeAction built from the plan and
                        // the screen's states. The button is disabled for the plan whose id
                        // matches the current one, and it shows the spinner while busyId equals
                        // this plan's id.
                        SolidBtn("Subscribe to ${p.name}", PackageSubscribeAction(p, mine, scope, content, list, busyId),
                            Modifier.fillMaxWidth(), busy = busyId.value == p.id,
                            enabled = mine.value?.package_?.id != p.id)
                    }
                }
            }
        }
    }
}
