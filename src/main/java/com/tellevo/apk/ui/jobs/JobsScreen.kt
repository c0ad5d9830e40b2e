/*
 * Shows a searchable, category-filtered list of jobs that the user can tap to open. Local Compose
 * state holds the fetched categories, jobs, query, selected category, page state and the running
 * load. A single load routine is run on first composition, on IME search, when the query is
 * cleared, on chip taps and on retry; it refreshes that state from the network API. The header,
 * search field and chips stay visible while the list area follows the page state.
 */
package com.tellevo.apk.ui.jobs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.CategoryDto
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.shell.MainCallbacks

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun JobsScreen(cbs: MainCallbacks, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    var jobs by remember { mutableStateOf<List<JobDto>>(emptyList()) }
    var cats by remember { mutableStateOf<List<CategoryDto>>(emptyList()) }
    var category by remember { mutableStateOf<String?>(null) }
    var q by remember { mutableStateOf("") }
    var state by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    // Holds the coroutine of the latest load so the next call to load can cancel it.
    var lastLoad by remember { mutableStateOf<Job?>(null) }

    // Fetches categories and jobs for the current query and category, then updates the page state.
    // The previous load is cancelled first, so an older answer can't replace the newer list.
    fun load() {
        state = ContentState.Loading
        lastLoad?.cancel()
        lastLoad = scope.launch {
            state = ServiceLocator.repos.run {
                // Categories are fetched only while the cached list is empty; if the server
                // returns none, each later load asks again.
                if (cats.isEmpty()) cats = ServiceLocator.network.api.categories().categories
                // A blank query such as "  " is sent as null, so no search filter is applied.
                jobs = ServiceLocator.network.api.jobs(search = q.ifBlank { null }, category = category).jobs
            }.let {
                // The block's outcome is read through isSuccess and exceptionOrNull; the retry
                // action calls load again with the query and category current at that moment.
                if (it.isSuccess) ContentState.Ready else ContentState.Error(
                    it.exceptionOrNull()?.message ?: "Failed to load jobs"
                ) { load() }
            }
        }
    }

    // The Unit key runs the first load once, when the screen enters composition.
    LaunchedEffect(Unit) { load() }

    Column(modifier = modifier.fillMaxSize()) {
        Text("Jobs", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = q,
            onValueChange = { q = it; if (it.isBlank()) load() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            placeholder = { Text("Search jobs") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { load() }),
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Only the first 12 categories get chips; with 20 categories, the last 8 can't be
            // picked here.
            items(cats.take(12)) { c ->
                FilterChip(
                    selected = category == c.name,
                    onClick = {
                        category = if (category == c.name) null else c.name
                        load()
                    },
                    label = { Text(c.name) },
                )
            }
        }
        // weight(1f) gives the list area the height left below the title, search field and chips.
        PageScreen(state, modifier = Modifier.weight(1f)) {
            if (jobs.isEmpty()) {
                // An empty job list shows this message instead of an empty scroll area.
                EmptyState("No open jobs", "Post one or adjust filters — Post a job via Home")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    contentPadding = PaddingValues(vertical = 6.dp),
                ) {
                    items(jobs) { job ->
                        ListItem(
                            headlineContent = { Text(job.title) },
                            supportingContent = { Text("${job.category} • ${job.location ?: "—"}") },
                            modifier = Modifier.clickable { cbs.onOpenJob(job.id) },
                        )
                    }
                }
            }
        }
    }
}
