/*
 * Shows a list of sellers, optionally filtered by category, and opens a seller's profile on tap.
 * PeopleScreen keeps the list, the load state, the selected category and the running load job in
 * remembered state. load() fetches through ServiceLocator.repos, and PageScreen receives the
 * resulting state. Category chips change the filter and reload, and each row is drawn by
 * SellerCard, whose click passes the seller's userId to the callbacks.
 */
package com.tellevo.apk.ui.people

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.FreelancerCardDto
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.RatingStars
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.theme.Rust

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun PeopleScreen(cbs: MainCallbacks, modifier: Modifier = Modifier) {
    val sellers = remember { mutableStateOf<List<FreelancerCardDto>>(emptyList()) }
    val state = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    var category by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Holds the job of the latest load so the next call can cancel it; it stays null until the
    // first load starts.
    val lastLoad = remember { mutableStateOf<Job?>(null) }

    // The previous load is cancelled first, so an older answer can't replace the newer list.
    fun load() {
        state.value = ContentState.Loading
        lastLoad.value?.cancel()
        lastLoad.value = scope.launch {
            // The list is assigned inside the block, so if freelancers fails the previous list
            // stays. Success of what run returns sets Ready; failure sets an Error whose retry
            // calls load again with whatever category is selected then.
            ServiceLocator.repos.run { sellers.value = ServiceLocator.repos.freelancers(category) }
                .onSuccess { state.value = ContentState.Ready }
                .onFailure { e -> state.value = ContentState.Error(e.message ?: "Failed") { load() } }
        }
    }
    // Keyed on Unit, this runs once when the screen enters composition; later reloads come only
    // from chip clicks and the error retry.
    LaunchedEffect(Unit) { load() }

    // Each label is also the exact value sent as the category filter.
    val categories = listOf("Design","Development","Writing","Marketing","Music","Video","Translation","Data","Other")
    Column(modifier.fillMaxSize()) {
        Text("Sellers", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        LazyRow(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(categories) { c ->
                FilterChip(
                    selected = category == c,
                    onClick = { category = if (category == c) null else c; load() },
                    label = { Text(c) },
                )
            }
        }
        // Weight 1 lets this area take the height left under the title and chip row.
        PageScreen(state.value, Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(sellers.value) { s ->
                    SellerCard(s) { cbs.onOpenProfile(s.userId) }
                }
            }
        }
    }
}

@Composable
private fun SellerCard(dto: FreelancerCardDto, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only a verified value of exactly 1 marks the avatar as verified.
            ProfileAvatar(dto.fullName, dto.profilePicture, dto.verified == 1, size = 52)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(dto.fullName, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${dto.city.ifBlank { "Ethiopia" }} · ${dto.gigCount} gigs",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                RatingStars(dto.rating, dto.reviewCount)
                // The skills line appears only when there are skills. At most the first four are
                // joined, e.g. six skills show four, cut to one line with an ellipsis.
                if (dto.skillsList.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        dto.skillsList.take(4).joinToString(" · "),
                        style = MaterialTheme.typography.labelSmall,
                        color = Rust,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
