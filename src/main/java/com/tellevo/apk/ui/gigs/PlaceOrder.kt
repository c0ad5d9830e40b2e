/*
 * Submits an order for a gig with the chosen package and note, then reports the outcome through
 * Compose state: a status message on success or failure, with busy reset to false either way.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.runtime.MutableState
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigPackageDto
import com.tellevo.apk.core.network.OrderCreateRequest

internal suspend fun placeOrder(
    gigId: String,
    selectedPackage: MutableState<GigPackageDto?>,
    note: MutableState<String>,
    status: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    ServiceLocator.repos.run {
        // The package name is null when no package is selected.
        ServiceLocator.network.api.createOrder(OrderCreateRequest(gigId, selectedPackage.value?.name, note.value))
    }
        .onSuccess {
            setStatus(status, "Order placed. The seller has been notified.")
            setBusy(busy, false)
        }
        .onFailure {
            // Uses the failure's message, or fixed text when it has none.
            setStatus(status, it.message ?: "Could not place order")
            setBusy(busy, false)
        }
}

internal fun setStatus(status: MutableState<String?>, value: String) { status.value = value }

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
