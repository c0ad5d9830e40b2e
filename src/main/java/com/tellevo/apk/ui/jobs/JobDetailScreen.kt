/*
 * Shows one job loaded by id and, from the job's status string and whether the signed-in user is
 * its client, offers one stage of the job: non-clients bid on open jobs, the client awards a bid,
 * a non-client delivers work in progress, and the client approves or rejects a delivery. Every
 * action follows the same order: skip if busy, set busy and a progress message, call a repository
 * method in a coroutine, and on success record the outcome and reload the job so the status-driven
 * sections redraw. busy is cleared after both success and failure. BidRow draws a single bid.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.BidDto
import com.tellevo.apk.core.network.JobResponse
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.OutlineBtn
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.components.StatusBadge
import com.tellevo.apk.ui.theme.SageGreen
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.launch

@Composable
fun JobDetailScreen(jobId: String, onBack: () -> Unit, onOpenChat: (String, String) -> Unit, onOpenProfile: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // If nobody is signed in, me?.id is null, so isClient holds only when the job's clientId is
    // also null.
    val me = ServiceLocator.auth.currentUser()
    // state drives PageScreen, data keeps the last loaded response, and busy is shared by every
    // action, so a second tap anywhere is ignored until the first request ends.
    var state by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    var data by remember { mutableStateOf<JobResponse?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Holds the outcome text of the most recent action, shown at the bottom of the list until
    // another action replaces it.
    var log by remember { mutableStateOf("") }
    var proposal by remember { mutableStateOf("") }; var bidAmount by remember { mutableStateOf("") }; var showBid by remember { mutableStateOf(false) }
    var deliveryMsg by remember { mutableStateOf("") }
    // Switches to Loading, fetches the job, and either stores the response and marks Ready or
    // shows an Error whose retry lambda calls load again. A failed reload leaves the previous data
    // in place.
    fun load() { state = ContentState.Loading; scope.launch { ServiceLocator.repos.run { ServiceLocator.network.api.job(jobId) }.onSuccess { data = it; state = ContentState.Ready }.onFailure { state = ContentState.Error(it.message ?: "Could not load job") { load() } } } }
    // Keyed on jobId, so the job loads on first composition and again whenever a different jobId
    // is passed in.
    LaunchedEffect(jobId) { load() }
    val j = data?.job
    val isClient = j?.clientId == me?.id
    // For example "open" gives false, while "in_progress", "delivered" and "completed" all give
    // true.
    val awarded = j?.status == "in_progress" || j?.status == "delivered" || j?.status == "completed"
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onBack) { Icon(Icons.Rounded.ChevronLeft, null) }; Text("Job", style = MaterialTheme.typography.headlineSmall) }
        PageScreen(state, Modifier.weight(1f)) {
            // Nothing is drawn until a job has been loaded.
            if (j == null) return@PageScreen
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item { Column { StatusBadge(j.status); Spacer(Modifier.height(8.dp)); Text(j.title, style = MaterialTheme.typography.headlineSmall); Text(j.budget, color = Rust, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall); Text(j.description, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("Client: ${j.clientName}", color = MaterialTheme.colorScheme.onSurfaceVariant); Spacer(Modifier.height(14.dp)) } }
                // The bid card appears only to non-clients while the job is open; showBid switches
                // it from a single button to the proposal and amount form.
                if (j.status == "open" && !isClient) item {
                    // Only digits are kept in the amount, so typing "1,500.5" stores "15005"; the
                    // submit button stays disabled while it is blank, and the 0.0 fallback applies
                    // only if the digits cannot be parsed. After a successful placeBid the log is
                    // set before load() resets the screen to Loading.
                    Surface(border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline), shape = MaterialTheme.shapes.medium) { Column(Modifier.fillMaxWidth().padding(14.dp)) { if (!showBid) SolidBtn("Submit a bid", { showBid = true }, Modifier.fillMaxWidth()) else { OutlinedTextField(proposal, { proposal = it }, label = { Text("Proposal") }, modifier = Modifier.fillMaxWidth(), minLines = 3); Spacer(Modifier.height(8.dp)); OutlinedTextField(bidAmount, { bidAmount = it.filter(Char::isDigit) }, label = { Text("Bid amount (ETB)") }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)); Spacer(Modifier.height(8.dp)); SolidBtn(if (busy) "Submitting" else "Submit bid", { if (!busy) { busy = true; log = "Working..."; scope.launch { runCatching { ServiceLocator.repos.placeBid(jobId, proposal.trim(), bidAmount.toDoubleOrNull() ?: 0.0); log = "Bid submitted"; load() }.onFailure { log = it.message ?: "Action failed" }; busy = false } } }, Modifier.fillMaxWidth(), busy, enabled = bidAmount.isNotBlank()) } } }
                    Spacer(Modifier.height(12.dp)) }
                // Bids are listed only to the client, only while the job is open, and only when at
                // least one bid exists.
                if (isClient && j.status == "open" && !data?.bids.isNullOrEmpty()) {
                    item { Text("Bids (${data?.bids?.size ?: 0})", style = MaterialTheme.typography.titleMedium) }
                    // This section is shown only for status "open", so awarded is false here and
                    // canAward is always true; tapping Award sends that bid's freelancerId to
                    // awardJob.
                    items(data?.bids ?: emptyList()) { b -> BidRow(b, isClient = true, canAward = !awarded) { if (!busy) { busy = true; log = "Working..."; scope.launch { runCatching { ServiceLocator.repos.awardJob(jobId, b.freelancerId); log = "Job awarded"; load() }.onFailure { log = it.message ?: "Action failed" }; busy = false } } } }
                }
                // The status check alone already implies awarded; nothing here checks that the
                // current user is the freelancer who won the bid.
                if (!isClient && awarded && j.status == "in_progress") item { Surface(border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline), shape = MaterialTheme.shapes.medium) { Column(Modifier.fillMaxWidth().padding(14.dp)) { OutlinedTextField(deliveryMsg, { deliveryMsg = it }, label = { Text("Delivery message") }, modifier = Modifier.fillMaxWidth(), minLines = 3); Spacer(Modifier.height(8.dp)); SolidBtn("Deliver work", { if (!busy) { busy = true; log = "Working..."; scope.launch { runCatching { ServiceLocator.repos.deliverJob(jobId, deliveryMsg.trim()); log = "Work delivered"; load() }.onFailure { log = it.message ?: "Action failed" }; busy = false } } }, Modifier.fillMaxWidth(), busy) } } }
                // tx is remembered inside this item, so it is kept only while the item stays in
                // composition. Reject sends tx, or "payment not received" if it is blank. Approve
                // sends tx, or "TB" followed by the current epoch milliseconds if it is blank.
                if (isClient && j.status == "delivered") item { var tx by remember { mutableStateOf("") }; Column(Modifier.padding(top = 12.dp)) { OutlinedTextField(tx, { tx = it }, label = { Text("Telebirr transaction ID (optional)") }, modifier = Modifier.fillMaxWidth()); Spacer(Modifier.height(8.dp)); Row { OutlineBtn("Reject", { if (!busy) { busy = true; log = "Working..."; scope.launch { runCatching { ServiceLocator.repos.rejectJob(jobId, tx.ifBlank { "payment not received" }); log = "Rejected; funds returned"; load() }.onFailure { log = it.message ?: "Action failed" }; busy = false } } }, Modifier.weight(1f)); Spacer(Modifier.width(10.dp)); SolidBtn("Approve", { if (!busy) { busy = true; log = "Working..."; scope.launch { runCatching { ServiceLocator.repos.approveJob(jobId, tx.ifBlank { "TB" + System.currentTimeMillis() }); log = "Approved; payment released"; load() }.onFailure { log = it.message ?: "Action failed" }; busy = false } } }, Modifier.weight(1f), busy) } } }
                if (j.status == "completed") item { Text("Payment has been released to the freelancer.", color = SageGreen, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp)) }
                // The 80 dp spacer leaves empty room after the last item at the bottom of the
                // list.
                item { if (log.isNotBlank()) Text(log, color = Rust, modifier = Modifier.padding(top = 10.dp)); Spacer(Modifier.height(80.dp)) }
            }
        }
    }
}

/**
 * Renders one bid as an avatar, the freelancer name, the amount formatted by formatEtb and a
 * proposal preview, with an Award button only when both isClient and canAward are true. The avatar
 * gets a verified flag when freelancerVerified equals 1.
 */
@Composable
private fun BidRow(bid: BidDto, isClient: Boolean, canAward: Boolean, onAward: () -> Unit) {
    Surface(Modifier.fillMaxWidth().padding(vertical = 5.dp), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface, border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProfileAvatar(bid.freelancerName, bid.freelancerPicture, bid.freelancerVerified == 1, 38)
            Spacer(Modifier.width(10.dp))
            // The proposal is cut to its first 90 characters, then limited to two lines with an
            // ellipsis, so a long proposal never stretches the row.
            Column(Modifier.weight(1f)) { Text(bid.freelancerName, style = MaterialTheme.typography.titleSmall); Text(formatEtb(bid.amount), color = Rust, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge); Text(bid.proposal.take(90), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall) }
            if (isClient && canAward) { Spacer(Modifier.width(6.dp)); SolidBtn("Award", onAward, Modifier) }
        }
    }
}
