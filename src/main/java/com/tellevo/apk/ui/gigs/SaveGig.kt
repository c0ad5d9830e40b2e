/*
 * Saves a gig through the network api, choosing update or create by whether an id exists, then
 * writes the outcome into two Compose states.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.runtime.MutableState
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigCreateRequest
import com.tellevo.apk.core.network.GigUpdateRequest

/**
 * Updates the gig when [gigId] is set, otherwise creates it, then clears [busy]
 * and reports the outcome in [msg].
 */
internal suspend fun saveGig(gigId: String?, req: GigCreateRequest, busy: MutableState<Boolean>, msg: MutableState<String>) {
    // The block's value is whichever api call ran, so the handlers below cover both paths.
    ServiceLocator.repos.run {
        if (gigId != null) {
            // The update request is built from the create request's fields.
            ServiceLocator.network.api.updateGig(
                gigId,
                GigUpdateRequest(
                    req.title,
                    req.description,
                    req.price,
                    req.category,
                    req.deliveryTime,
                    packages = req.packages,
                    portfolioImages = req.portfolioImages
                )
            )
        } else {
            ServiceLocator.network.api.createGig(req)
        }
    }.onSuccess {
        busy.value = false
        msg.value = "Saved!"
    }.onFailure {
        busy.value = false
        // A failure without a message falls back to fixed text.
        msg.value = it.message ?: "Could not save"
    }
}
