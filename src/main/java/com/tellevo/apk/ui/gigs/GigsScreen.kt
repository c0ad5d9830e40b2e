/*
 * Shows a searchable, category-filtered list of gigs as cards, with tapping a card handing the gig
 * id to the shell callbacks. All state lives in remembered holders inside GigsScreen, and loadGigs
 * is the single path that refetches: the first composition, clearing or submitting the search,
 * tapping a category chip, and the error retry each call it. Each call cancels the previous load
 * job, then fills both the category list and the gig list from ServiceLocator.repos before moving
 * contentState to Ready or Error. GigCard renders one gig.
 */
package com.tellevo.apk.ui.gigs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.CategoryDto
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.RatingStars
import com.tellevo.apk.ui.components.TagChip
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.theme.Rust
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun GigsScreen(
    cbs: MainCallbacks,
    modifier: Modifier = Modifier,
) {
    // Replaced as a whole by each finished load; the list shown under the filters.
    val gigs = remember { mutableStateOf<List<GigDto>>(emptyList()) }
    // Refetched on every load, not just the first, so chip taps and searches also refresh the
    // category row.
    val cats = remember { mutableStateOf<List<CategoryDto>>(emptyList()) }
    // Updated on every keystroke, but only read by loadGigs, so typed text has no effect until a
    // load runs.
    val query = remember { mutableStateOf("") }
    // Holds a category name, null until a chip is tapped; it is passed as the first argument to
    // gigs().
    val selected = remember { mutableStateOf<String?>(null) }
    // Starts at Loading so the first frame shows the loading state before the initial fetch
    // completes.
    val contentState = remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val scope = rememberCoroutineScope()
    // Keeps the running load's Job so the next loadGigs call can cancel it.
    val lastLoad = remember { mutableStateOf<Job?>(null) }

    fun loadGigs() {
        // Loading is set before the coroutine starts, and the previous load is cancelled, so the
        // page never shows stale results from an earlier load.
        contentState.value = ContentState.Loading
        lastLoad.value?.cancel()
        lastLoad.value = scope.launch {
            // The result r is read as a success-or-failure outcome of both fetches together, so
            // one failing call turns the whole page into Error.
            val r = ServiceLocator.repos.run {
                cats.value = ServiceLocator.repos.categories()
                gigs.value = ServiceLocator.repos.gigs(selected.value, query.value)
            }
            r.onSuccess { contentState.value = ContentState.Ready }
            // Passing ::loadGigs as the retry action means a retry clears the error and starts a
            // full reload with the current category and query.
            r.onFailure { e -> contentState.value = ContentState.Error(e.message ?: "Failed to load gigs", ::loadGigs) }
        }
    }

    // Keyed on Unit, so the initial load runs once when the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { loadGigs() }

    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Gigs",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it; if (it.isBlank()) loadGigs() },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Search gigs") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { loadGigs() }),
        )
        // The chip row is hidden while categories are empty, including before the first load has
        // filled them.
        if (cats.value.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only the first 12 categories get chips; tapping one stores its name in selected
                // and reloads, and the chip whose name equals selected is drawn as selected.
                items(cats.value.take(12)) { cat ->
                    FilterChip(
                        selected = selected.value == cat.name,
                        onClick = { selected.value = cat.name; loadGigs() },
                        label = { Text(cat.name) },
                    )
                }
            }
        }
        // weight(1f) gives the content area all height left below the title, search field and
        // chips.
        PageScreen(
            state = contentState.value,
            modifier = Modifier.weight(1f),
        ) {
            if (gigs.value.isEmpty()) {
                EmptyState("No gigs found", "Try a different category or search term")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Navigation is left to the shell: the card only reports g.id through
                    // cbs.onOpenGig.
                    items(gigs.value) { g ->
                        GigCard(gig = g, onClick = { cbs.onOpenGig(g.id) })
                    }
                }
            }
        }
    }
}

@Composable
private fun GigCard(gig: GigDto, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(14.dp)) {
            Text(gig.title, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // freelancerVerified is an integer flag, and only the value 1 counts as verified.
                ProfileAvatar(gig.freelancerName, gig.freelancerPicture, gig.freelancerVerified == 1, 26)
                // The two leading spaces separate the name from the avatar, and weight(1f) makes
                // the name take the free width so the stars sit at the row's right end.
                Text("  ${gig.freelancerName}", Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                RatingStars(gig.freelancerRating, null)
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank category draws no chip, and the weighted Spacer after it still pushes
                // the price to the right edge.
                if (gig.category.isNotBlank()) TagChip(gig.category)
                Spacer(Modifier.weight(1f))
                Text(formatEtb(gig.price), color = Rust, fontWeight = FontWeight.Bold)
            }
        }
    }
}
