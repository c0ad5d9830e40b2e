/*
 * Renders the action area for a delivered job inside a lazy list item. The area has a status line,
 * a "Confirm & pay" button and a "Review" button. Tapping "Confirm & pay" sets busy, then launches
 * a coroutine that calls completeJob for jobId and folds the Result. Each outcome writes a message
 * into log and clears busy, and success also reloads the job through state and data. The status
 * line shows log, so the last payment attempt's message replaces the default prompt.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.JobResponse
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.SolidBtn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class JobDetailActions(
    private val log: MutableState<String>,
    private val scope: CoroutineScope,
    private val jobId: String,
    private val busy: MutableState<Boolean>,
    private val state: MutableState<ContentState>,
    private val data: MutableState<JobResponse?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A blank log, as before any attempt, falls back to the default prompt; a failure whose
        // message is null shows "Failed".
        Text(
            log.value.ifBlank { "The freelancer has delivered the job. Confirm and review." },
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            SolidBtn("Confirm & pay", {
                // busy is set before the coroutine starts and reset in both fold branches, so it
                // stays true for the whole call.
                busy.value = true
                scope.launch {
                    // On success the job is reloaded; on failure the error message is shown instead.
                    ServiceLocator.repos.run { completeJob(jobId) }.fold(
                        onSuccess = {
                            log.value = "Paid from escrow. Leave a review below."; busy.value = false
                            loadJob(scope, state, jobId, data)
                        },
                        onFailure = { e -> log.value = e.message ?: "Failed"; busy.value = false },
                    )
                }
            }, Modifier.weight(1f).padding(end = 6.dp))
            SolidBtn("Review", {}, Modifier.weight(1f).padding(start = 6.dp))
        }
        Spacer(Modifier.height(8.dp))
    }
}
