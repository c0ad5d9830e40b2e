package com.tellevo.apk.ui.jobs

import androidx.compose.runtime.MutableState
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.JobResponse
import com.tellevo.apk.ui.components.ContentState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reloads the job with its bids, transactions and deliveries; a failure offers itself as the retry. */
internal fun loadJob(scope: CoroutineScope, state: MutableState<ContentState>, jobId: String, data: MutableState<JobResponse?>) {
    state.value = ContentState.Loading
    scope.launch {
        ServiceLocator.repos.run { ServiceLocator.network.api.job(jobId) }
            .onSuccess { data.value = it; state.value = ContentState.Ready }
            .onFailure { state.value = ContentState.Error(it.message ?: "Could not load job") { loadJob(scope, state, jobId, data) } }
    }
}
