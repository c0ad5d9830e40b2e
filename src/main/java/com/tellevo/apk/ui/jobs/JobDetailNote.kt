/*
 * Renders the closing block of a job's detail list: an optional note taken from log in the Rust
 * colour, followed by fixed bottom spacing.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.ui.theme.Rust

private class JobDetailNote(private val log: MutableState<String>, private val job: JobDto) {
    @Composable
    fun LazyItemScope.Content() {
        // The note is hidden while the job status is "delivered" and when log is blank, but the
        // 28dp spacer below always renders.
        log.value.takeIf { it.isNotBlank() && job.status != "delivered" }?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = Rust)
            Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(28.dp))
    }
}
