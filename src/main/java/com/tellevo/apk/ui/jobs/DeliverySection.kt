/*
 * Renders a delivery form in a lazy list item: a multi-line text field bound to deliveryMsg, and a
 * submit button. All state lives in MutableState holders passed in by the caller. Submitting sets
 * busy and sends the current text as the delivery for jobId. It then writes a status line to log
 * and clears busy, and on success calls loadJob with the shared state and data holders.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.DeliverRequest
import com.tellevo.apk.core.network.JobResponse
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.SolidBtn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeliverySection(
  private val scope: CoroutineScope,
  private val jobId: String,
  private val deliveryMsg: MutableState<String>,
  private val busy: MutableState<Boolean>,
  private val log: MutableState<String>,
  private val state: MutableState<ContentState>,
  private val data: MutableState<JobResponse?>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    val msg by deliveryMsg
    OutlinedTextField(
      msg,
      { deliveryMsg.value = it },
      modifier = Modifier.fillMaxWidth(),
      label = { Text("Deliverable (text / link)") },
      minLines = 2,
    )
    Spacer(Modifier.height(8.dp))
    SolidBtn(
      "Submit delivery",
      remember(scope, jobId) {
        {
          busy.value = true
          scope.launch {
            ServiceLocator.repos.run {
              // Reads deliveryMsg.value at click time, not the msg captured during composition, so
              // the remembered handler still sends the latest text.
              ServiceLocator.network.api.deliverJob(jobId, DeliverRequest(deliveryMsg.value))
            }.onSuccess {
              log.value = "Delivered. Waiting for client confirmation."
              busy.value = false
              loadJob(scope, state, jobId, data)
            }.onFailure {
              log.value = it.message ?: "Failed"
              busy.value = false
            }
          }
        }
      },
      Modifier.fillMaxWidth(),
    )
  }
}
