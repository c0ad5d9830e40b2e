/*
 * Awards one bid on a job when invoked as a no-argument callback. It sets the shared busy flag,
 * launches the award request in the given scope, and then writes an outcome message to log. On
 * success it also calls loadJob with the same state and data holders.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.runtime.MutableState

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.AwardRequest
import com.tellevo.apk.core.network.BidDto
import com.tellevo.apk.core.network.JobResponse
import com.tellevo.apk.ui.components.ContentState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AwardBidAction(
  private val scope: CoroutineScope,
  private val busy: MutableState<Boolean>,
  private val jobId: String,
  private val bid: BidDto,
  private val log: MutableState<String>,
  private val state: MutableState<ContentState>,
  private val data: MutableState<JobResponse?>,
) : () -> Unit {
  override fun invoke() {
    busy.value = true
    scope.launch {
      // Repos.run wraps the call in a Result
      ServiceLocator.repos.run {
        // The request carries only the bid's freelancerId, and the job is addressed by the
        // constructor's jobId.
        ServiceLocator.network.api.awardJob(jobId, AwardRequest(bid.freelancerId))
      }.onSuccess {
        log.value = "Bid awarded. Escrow holds the job budget until delivery."
        // busy is cleared here and in onFailure, so either outcome ends the busy period.
        busy.value = false
        loadJob(scope, state, jobId, data)
      }.onFailure {
        log.value = it.message ?: "Could not award"
        busy.value = false
      }
    }
  }
}
