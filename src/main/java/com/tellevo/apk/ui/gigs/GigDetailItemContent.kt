/*
 * Renders a gig's detail body from state holders the caller owns, so reads here recompose when the
 * caller updates them and writes (package choice, note, status, busy) go straight back to the
 * caller. The layout runs top to bottom: seller header, rating with save toggle and price,
 * description and category, optional packages, then either an order form or owner controls. Which
 * of those two appears depends on whether the gig's freelancerId matches the signed-in user's id.
 * Saving and ordering run toggleSaveGig and placeOrder on the passed scope, which receive the
 * holders themselves so they can write results back later.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.GigPackageDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.OutlineBtn
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.SolidBtn
import com.tellevo.apk.ui.components.Excerpt
import com.tellevo.apk.ui.components.TagChip
import com.tellevo.apk.ui.theme.Rust

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Body of the gig detail list item; state is owned by GigDetailScreen and passed in.
@Composable
internal fun LazyItemScope.GigDetailItemContent(
    scope: CoroutineScope,
    gigId: String,
    gigState: MutableState<GigDto?>,
    onOpenChat: (String, String) -> Unit,
    savedState: MutableState<Boolean>,
    selectedPackageState: MutableState<GigPackageDto?>,
    statusState: MutableState<String?>,
    noteState: MutableState<String>,
    busyState: MutableState<Boolean>,
    onEdit: () -> Unit,
) {
    // gig and saved are read-only delegates, while the var delegates write through to the caller's
    // MutableState on assignment.
    val gig by gigState
    val saved by savedState
    var selectedPackage by selectedPackageState
    var status by statusState
    var note by noteState
    var busy by busyState

    Column(Modifier.padding(16.dp)) {
        // While gig is null, every field in this body falls back to empty text or 0.0.
        Text(gig?.title?.take(80) ?: "", fontFamily = FontFamily.Serif, fontSize = 22.sp,
            fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        Spacer(Modifier.height(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Verification is an int flag: only 1 shows as verified, and any other value,
            // including null, does not.
            ProfileAvatar(gig?.freelancerName ?: "", gig?.freelancerPicture, gig?.freelancerVerified == 1, 34)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(gig?.freelancerName ?: "", style = MaterialTheme.typography.titleSmall)
                Text("@${gig?.freelancerUsername ?: ""}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
            // Both ids are nullable, so when gig and currentUser are both null they compare equal
            // and the button is hidden.
            if (gig?.freelancerId != ServiceLocator.auth.currentUser()?.id) {
                SolidBtn("Message", { onOpenChat(gig?.freelancerId ?: "", gig?.freelancerName ?: "") }, Modifier)
            }
        }

        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Star, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.tertiary)
            Spacer(Modifier.width(4.dp))
            // The double is converted exactly and rounded half-up to one decimal, so 4.25 shows as
            // "4.3" and a missing rating shows as "0.0".
            Text(BigDecimal(gig?.freelancerRating ?: 0.0).setScale(1, RoundingMode.HALF_UP).toString(),
                style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.width(8.dp))
            // savedState is passed as a holder, so toggleSaveGig can flip the icon below after the
            // click has returned.
            IconButton(onClick = { scope.launch { toggleSaveGig(gigId, savedState) } }) {
                Icon(
                    if (saved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                    contentDescription = if (saved) "Saved" else "Save",
                    tint = if (saved) Rust else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(formatEtb(gig?.price ?: 0.0), color = Rust, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall)
        }

        Spacer(Modifier.height(12.dp))
        Text("About this gig", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Excerpt(gig?.description ?: "", 9999)
        Spacer(Modifier.height(12.dp))
        // The == true check skips the chip for a null gig or null category, which is what lets the
        // !! on the same line stand.
        if (gig?.category?.isNotBlank() == true) TagChip(gig!!.category)
        Spacer(Modifier.height(16.dp))

        val packages = gig?.packageList
        if (!packages.isNullOrEmpty()) {
            Text("Packages", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // Selection is matched by name rather than identity, so a reloaded gig keeps its
            // highlighted package, and packages sharing a name highlight together.
            packages.forEach { p ->
                PackageRow(p, selectedPackage?.name == p.name) { selectedPackage = p }
            }
        }

        Spacer(Modifier.height(20.dp))
        // Any message placeOrder leaves in statusState shows here, above the order form.
        status?.let {
            Text(it, color = Rust, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
        }
        // This repeats the ownership check from the header, so owners get Edit instead of an order
        // form.
        if (gig?.freelancerId != ServiceLocator.auth.currentUser()?.id) {
            OutlinedTextField(value = note, onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(), label = { Text("Message to seller (optional)") },
                minLines = 2)
            Spacer(Modifier.height(12.dp))
            SolidBtn(
                "Order — ${formatEtb(if (selectedPackage != null) selectedPackage!!.price else gig?.price ?: 0.0)}",
                {
                    // busy is set before launching so enabled = !busy disables the button against
                    // repeated taps until busyState is set back to false. Clearing status removes
                    // the previous message.
                    busy = true; status = null
                    scope.launch { placeOrder(gigId, selectedPackageState, noteState, statusState, busyState) }
                },
                Modifier.fillMaxWidth(), enabled = !busy,
            )
        } else {
            // An owner sees a disabled placeholder with a no-op click, and editing goes through
            // onEdit below.
            SolidBtn("This is your gig", {}, Modifier.fillMaxWidth(), enabled = false)
            Spacer(Modifier.height(8.dp))
            OutlineBtn("Edit gig", onEdit, Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(32.dp))
    }
}
