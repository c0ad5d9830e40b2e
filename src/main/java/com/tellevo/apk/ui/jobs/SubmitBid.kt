package com.tellevo.apk.ui.jobs

import androidx.compose.runtime.MutableState

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.BidCreateRequest
import com.tellevo.apk.core.network.BidResponse
import com.tellevo.apk.core.network.JobDto

/** Places a bid; an amount that doesn't parse falls back to the job's minimum budget. */
suspend fun submitBid(jobId: String, job: JobDto, bidAmount: MutableState<String>, proposal: MutableState<String>): BidResponse = ServiceLocator.network.api.placeBid(jobId, BidCreateRequest(bidAmount.value.toDoubleOrNull() ?: job.budgetMin, proposal.value.trim()))
