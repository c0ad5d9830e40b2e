/*
 * A Compose form for posting a job. It keeps each field as text state, seeded from an optional
 * existing JobDto, and checks that both budgets parse as numbers. On tap it builds a
 * JobCreateRequest and sends it through the network API in a coroutine. While the call runs, busy
 * disables the button, and the result is then shown as a message above the button.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.JobCreateRequest
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.core.network.parseStringList
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.theme.Rust

import kotlinx.coroutines.launch

/**
 * JobPublish — form for posting a job, prefilled from [initial] when given.
 */
@Composable
fun JobPublishScreen(jobId: String?, initial: JobDto?, onBack: () -> Unit) {
    // Each field is remembered once, so initial only seeds the first composition; if a different
    // initial arrives later, the fields keep the text already in them.
    var title    by remember { mutableStateOf(initial?.title ?: "") }
    var desc     by remember { mutableStateOf(initial?.description ?: "") }
    var category by remember { mutableStateOf(initial?.category ?: "") }
    // Budgets stay as text so partial input can be typed. A stored budgetMin of 1500.0 shows as
    // "1500.0", and a missing value falls back to "1000", or "3000" for the maximum.
    var minB     by remember { mutableStateOf(initial?.budgetMin?.toString() ?: "1000") }
    var maxB     by remember { mutableStateOf(initial?.budgetMax?.toString() ?: "3000") }
    var deadline by remember { mutableStateOf(initial?.deadline ?: "") }
    // Stored media, a JSON array, is shown as the comma-separated URLs that submit reads, parsed as
    // the gig gallery is; anything unparseable starts the field empty.
    var media    by remember { mutableStateOf(parseStringList(initial?.media).joinToString(", ")) }
    // busy goes true on tap and false once the result arrives. While it is true the button is
    // disabled, so a second post cannot start during the first.
    var busy     by remember { mutableStateOf(false) }
    // null hides the feedback line; otherwise it holds "Posted!" or the failure text.
    var message  by remember { mutableStateOf<String?>(null) }
    // This scope belongs to the composition, so a request still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // imePadding is applied before verticalScroll so the keyboard shrinks the scrollable area
    // rather than covering the lower fields.
    Column(
        modifier = Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("Post a job", style = MaterialTheme.typography.headlineSmall)
        }

        OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(desc, { desc = it }, label = { Text("Description") }, minLines = 4,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(category, { category = it }, label = { Text("Category") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.Top) {
            OutlinedTextField(minB, { minB = it }, label = { Text("Budget min") }, singleLine = true, isError = minB.toDoubleOrNull() == null,
                modifier = Modifier.weight(1f).padding(end = 6.dp))
            OutlinedTextField(maxB, { maxB = it }, label = { Text("Budget max") }, singleLine = true, isError = maxB.toDoubleOrNull() == null,
                modifier = Modifier.weight(1f).padding(start = 6.dp))
        }
        Spacer(Modifier.height(10.dp))
        // The deadline is sent as typed; nothing here checks that it is ISO text.
        OutlinedTextField(deadline, { deadline = it }, label = { Text("Deadline (ISO)") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(media, { media = it }, label = { Text("Media (comma-separated URLs)") }, minLines = 2,
            modifier = Modifier.fillMaxWidth())

        Spacer(Modifier.height(20.dp))
        // Success and failure both use the Rust colour, so the text alone tells them apart.
        if (message != null) { Text(message!!, color = Rust, style = MaterialTheme.typography.bodySmall); Spacer(Modifier.height(8.dp)) }

        // The button waits for numeric budgets. Conversion on submit: a blank deadline is sent as
        // null, and media "a.jpg, ,b.jpg" becomes ["a.jpg", "b.jpg"].
        SolidBtn("Post job", onClick = {
            busy = true
            val req = JobCreateRequest(
                title = title.trim(), description = desc.trim(),
                budgetMin = minB.toDoubleOrNull() ?: 0.0,
                budgetMax = maxB.toDoubleOrNull() ?: 0.0,
                category = category.trim(), deadline = deadline.ifBlank { null },
                media = media.split(',').map { it.trim() }.filter { it.isNotBlank() },
            )
            scope.launch {
                val r = ServiceLocator.repos.run {
                    if (jobId != null) ServiceLocator.network.api.createJob(req)
                    else ServiceLocator.network.api.createJob(req)
                }
                // The failure branch shows the exception message, or "Could not post" when there
                // is none. Both branches clear busy, and the fields are left filled after a
                // success.
                r.onSuccess { busy = false; message = "Posted!" }
                 .onFailure { busy = false; message = it.message ?: "Could not post" }
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !busy && title.isNotBlank() && desc.isNotBlank() &&
            minB.toDoubleOrNull() != null && maxB.toDoubleOrNull() != null)
        // Bottom spacer so the button is not flush with the end of the scroll area.
        Spacer(Modifier.height(24.dp))
    }
}
