/*
 * Shows one gig's detail: a header with a back arrow and the category, then a body gated by the
 * load state. GigDetailScreen keeps the screen's values in remembered holders and passes the same
 * holders to the content composable, so a write by either side recomposes every reader. load fills
 * the gig and saved holders through the repositories and moves state from Loading to Ready or
 * Error, where Error carries a retry that calls load again. PackageRow draws one package as a
 * selectable card, and toggleSaveGig writes the backend's saved answer into its holder.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.GigPackageDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.theme.Rust
import com.tellevo.apk.ui.theme.RustSoft

import kotlinx.coroutines.launch

@Composable
fun GigDetailScreen(
    gigId: String,
    onBack: () -> Unit,
    onOpenChat: (userId: String, name: String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onPurchase: () -> Unit,
    onEdit: () -> Unit,
) {
    // gig stays null until a load fills it, so the header falls back to "Gig" in the meantime.
    val gig  = remember { mutableStateOf<GigDto?>(null) }
    val saved = remember { mutableStateOf(false) }
    val state = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val busy = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    val status = remember { mutableStateOf<String?>(null) }
    val selectedPackage = remember { mutableStateOf<GigPackageDto?>(null) }
    val repos = ServiceLocator.repos
    val scope = rememberCoroutineScope()

    // state is set to Loading first, so a retry from the Error view also passes through Loading.
    // On failure the exception message is shown, with fixed text if the message is null, and load
    // itself is passed as the retry.
    fun load() {
        state.value = ContentState.Loading
        scope.launch {
            repos.run {
                loadGig(gigId, gig, saved)
            }.fold(
                { state.value = ContentState.Ready },
                { e -> state.value = ContentState.Error(e.message ?: "Could not load gig") { load() } },
            )
        }
    }
    // Keyed on gigId, so it runs on first composition and again when gigId changes, but not on an
    // ordinary recomposition. The remembered holders have no key, so a new gigId does not recreate
    // them and only load resets state.
    LaunchedEffect(gigId) { load() }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            item { GigDetailHeader(onBack, gig) }
            // PageScreen receives the current state, and the content gets the shared holders
            // themselves rather than their values, so its writes reach the header too.
            item { PageScreen(state.value) {
                GigDetailItemContent(
                    scope = scope,
                    gigId = gigId,
                    gigState = gig,
                    onOpenChat = onOpenChat,
                    savedState = saved,
                    selectedPackageState = selectedPackage,
                    statusState = status,
                    noteState = note,
                    busyState = busy,
                    onEdit = onEdit,
                )
            } }
        }
    }
}

@Composable
fun PackageRow(pkg: GigPackageDto, selected: Boolean, onSelect: () -> Unit) {
    // Selection switches the whole palette: a Rust fill with white or RustSoft text, against the
    // theme's surface and outline colours when unselected.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onSelect),
        shape = MaterialTheme.shapes.medium,
        color = if (selected) Rust else MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, if (selected) Rust else MaterialTheme.colorScheme.outline),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank name falls back to "Package".
                Text(pkg.name.ifBlank { "Package" },
                    color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall)
                // For example, deliveryTime 3 and revisions 2 render as "3d · 2 revisions".
                Text("${pkg.deliveryTime}d · ${pkg.revisions} revisions",
                    color = if (selected) RustSoft else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
                // A blank description is left out. Otherwise it is clipped to two lines with an
                // ellipsis.
                if (pkg.description.isNotBlank()) {
                    Text(pkg.description,
                        color = if (selected) RustSoft else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Spacer(Modifier.width(8.dp))
            Text(formatEtb(pkg.price),
                color = if (selected) Color.White else Rust,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall)
        }
    }
}

/** Back arrow and the gig's category over the detail. */
@Composable
private fun GigDetailHeader(onBack: () -> Unit, gig: MutableState<GigDto?>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        // A null gig or a blank category both yield "Gig".
        Text(gig.value?.category?.ifBlank { null } ?: "Gig", style = MaterialTheme.typography.titleMedium)
    }
}

/** Flips the bookmark on the backend and shows what it answered. */
internal suspend fun toggleSaveGig(gigId: String, saved: MutableState<Boolean>) {
    // saved changes only on success, taking the flag the backend returned. On failure the result
    // is dropped and the holder keeps its previous value.
    ServiceLocator.repos.run { ServiceLocator.network.api.toggleSaved(gigId) }
        .onSuccess { setSaved(saved, it.saved) }
}
