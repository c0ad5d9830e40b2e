/*
 * Renders one job's details as a stack of styled texts, tag chips and an avatar row, reading every
 * value straight from the JobDto passed in and holding no state of its own. The elements are
 * emitted directly into the caller's lazy item without a wrapping Column, so how they stack
 * depends on the layout that surrounds this call.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.core.util.relativeTime
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.TagChip
import com.tellevo.apk.ui.theme.Rust

import java.text.NumberFormat

/** Job summary item: title, tags, budget, client, description and deadline. */
@Composable
fun LazyItemScope.JobDetailItem(job: JobDto) {
    // Titles longer than 90 characters are cut to their first 90; shorter ones show in full.
    Text(
        job.title.take(90),
        fontSize = 21.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
    )
    Spacer(Modifier.height(6.dp))
    // Status and category chips sit side by side, centred vertically.
    Row(verticalAlignment = Alignment.CenterVertically) {
        TagChip(job.status)
        Spacer(Modifier.width(8.dp))
        TagChip(job.category)
    }
    Spacer(Modifier.height(10.dp))
    // Both budget bounds use the device's default-locale number format, so an amount of 15000
    // appears as 15,000 under a US English locale.
    Text(
        "ETB ${NumberFormat.getNumberInstance().format(job.budgetMin)} — " +
            NumberFormat.getNumberInstance().format(job.budgetMax),
        color = Rust,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
    Spacer(Modifier.height(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        ProfileAvatar(job.clientName, job.clientPicture, size = 30)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(job.clientName, style = MaterialTheme.typography.labelLarge)
            Text(
                "${job.bidCount} bids · posted ${relativeTime(job.createdAt)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    Text(job.description, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(16.dp))
    // Null, empty or whitespace-only deadlines skip both the label and its trailing spacer.
    if (!job.deadline.isNullOrBlank()) {
        Text(
            "Deadline: ${job.deadline}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(8.dp))
    }
}
