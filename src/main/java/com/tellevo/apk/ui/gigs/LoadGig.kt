/*
 * Fetches a gig by id, then whether it is saved, writing each result into Compose state in that
 * order.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.runtime.MutableState
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto

internal suspend fun loadGig(gigId: String, gig: MutableState<GigDto?>, saved: MutableState<Boolean>) {
    val g = ServiceLocator.network.api.gig(gigId)
    setGig(gig, g.gig)
    // Runs only if the gig fetch above returned without throwing.
    val s = ServiceLocator.network.api.savedCheck(gigId)
    setSaved(saved, s.saved)
}

internal fun setGig(gig: MutableState<GigDto?>, value: GigDto?) { gig.value = value }

internal fun setSaved(saved: MutableState<Boolean>, value: Boolean) { saved.value = value }
