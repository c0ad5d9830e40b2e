/*
 * Sends a "completed" status request for a job and returns the response itself, not wrapped in a
 * Result.
 */
package com.tellevo.apk.ui.jobs

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.SimpleResponse
import com.tellevo.apk.core.network.StatusRequest

internal suspend fun completeJob(jobId: String): SimpleResponse =
  ServiceLocator.network.api.jobStatus(jobId, StatusRequest("completed"))
