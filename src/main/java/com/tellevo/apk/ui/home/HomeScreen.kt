/*
 * Builds the home feed as one lazy vertical list: a greeting header, a progress row while loading,
 * dashboard figures or a placeholder, three quick-action tiles, a horizontal strip of featured
 * gigs, and the open jobs. HomeScreen keeps the fetched dashboard, gigs and jobs in remembered
 * state and refills them from ServiceLocator.repos inside a LaunchedEffect keyed on tab, so each
 * change of tab restarts the fetch. The private composables below draw only what they are passed,
 * except HeroHeader, which reads the current user from ServiceLocator.auth itself. Navigation
 * leaves the screen through the MainCallbacks lambdas: open the market, publish a gig or job, or
 * open a gig or job by id.
 */
package com.tellevo.apk.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.DashboardStats
import com.tellevo.apk.core.network.GigDto
import com.tellevo.apk.core.network.JobDto
import com.tellevo.apk.core.util.formatEtb
import com.tellevo.apk.core.util.relativeTime
import com.tellevo.apk.ui.components.EmptyState
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.RatingStars
import com.tellevo.apk.ui.components.StatsGrid
import com.tellevo.apk.ui.shell.MainCallbacks
import com.tellevo.apk.ui.theme.Charcoal
import com.tellevo.apk.ui.theme.Muted
import com.tellevo.apk.ui.theme.Rust

/**
 * The tab argument is used only as the effect key below, so passing a new value re-runs the fetch
 * without changing what is drawn.
 */
@Composable
fun HomeScreen(cbs: MainCallbacks, modifier: Modifier = Modifier, tab: Int = 0) {
    // These start as null and empty lists, so on first launch the list shows EmptyDashboard and
    // "No gigs yet" under the spinner until the fetch assigns real values.
    var dash by remember { mutableStateOf<DashboardStats?>(null) }
    var trending by remember { mutableStateOf<List<GigDto>>(emptyList()) }
    var jobs by remember { mutableStateOf<List<JobDto>>(emptyList()) }
    // Starts as true so the spinner is already present on the first frame, before the effect has
    // had a chance to run.
    var loading by remember { mutableStateOf(true) }

    // A new tab value cancels the running coroutine and starts it again; the three repository
    // calls run in order, so jobs are fetched only after the dashboard and featured gigs.
    LaunchedEffect(tab) {
        loading = true
        ServiceLocator.repos.run {
            dash = ServiceLocator.repos.dashboard()
            trending = ServiceLocator.repos.featuredGigs()
            jobs = ServiceLocator.repos.openJobs()
        }.onFailure {
            // failures keep the previous values
        }
        loading = false
    }

    // The order of item calls below is the top-to-bottom order on screen.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // Hero header
        item {
            HeroHeader()
        }

        // Loading
        if (loading) item { LoadingIndicator() }

        // Dashboard stats
        if (dash != null) {
            // The !! is needed because dash is a delegated property, which Kotlin cannot
            // smart-cast after the null check.
            item { DashboardCards(dash!!) }
        } else {
            item { EmptyDashboard() }
        }

        // Quick actions
        item {
            QuickActions(
                onMarket = cbs.onOpenMarket,
                onGigPublish = cbs.onOpenGigPublish,
                onJobPublish = cbs.onOpenJobPublish
            )
        }

        // Trending
        item { TrendingHeader(cbs) }
        item { TrendingSection(cbs, trending) }

        // Jobs section
        item {
            JobsHeader()
        }
        // Rows are built by index with no stable key, so each row is identified only by its
        // position in the list.
        if (jobs.isEmpty()) item { NoJobs() }
        else items(jobs.size) { i -> JobRow(cbs, jobs[i]) }

        item { Footer() }
    }
}

@Composable
private fun HeroHeader() {
    val user = ServiceLocator.auth.currentUser()
    // Padding is applied before background, so the charcoal fill covers only the area inside the
    // 18 dp inset, not the inset itself.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 18.dp)
            .background(Charcoal)
    ) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Ayde siyeh?\nWelcome to Erq.", fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, color = Color.White)
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // With no signed-in user the avatar gets an empty name and no picture.
                ProfileAvatar(name = user?.fullName ?: "", picture = user?.profilePicture, size = 34)
                Spacer(Modifier.width(10.dp))
                // Names are cut to their first 24 characters, so a 30-character name shows only
                // its first 24; a missing user or name shows "Guest".
                Text(user?.fullName?.take(24) ?: "Guest", color = Color(0xFFE9E6DF), style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.weight(1f))
                // Kotlin's nullable String.equals returns false when role is null, and ignoreCase
                // true makes "Freelancer" match as well.
                if (user?.role.equals("freelancer", true)) Surface(color = Rust, shape = MaterialTheme.shapes.small) {}
            }
        }
    }
}

@Composable
private fun QuickActions(onMarket: () -> Unit, onGigPublish: () -> Unit, onJobPublish: () -> Unit) {
    Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top ) {
        // Each tile takes weight 1f, so the three split the row width equally after the two 10 dp
        // gaps.
        ActionTile("Market", Icons.Default.Storefront, onMarket, modifier = Modifier.weight(1f))
        ActionTile("Sell a gig", Icons.Default.Work, onGigPublish, modifier = Modifier.weight(1f))
        ActionTile("Post a job", Icons.Default.Add, onJobPublish, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun ActionTile(label: String, icon: ImageVector,
                       onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The incoming modifier already carries the weight from QuickActions, and clickable is chained
    // onto it so the whole card responds to taps.
    Card(modifier = modifier.clickable { onClick() },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top){
            // The label text under the icon names the action, which is why the icon has no content
            // description of its own.
            Icon(icon, contentDescription = null, modifier = Modifier.width(24.dp), tint = Rust)
            Spacer(Modifier.height(8.dp))
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun LoadingIndicator() {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Rust) }
}

@Composable
private fun DashboardCards(stats: DashboardStats) {
    Column(Modifier.padding(vertical = 8.dp)) {
        // StatsGrid receives label and value pairs in this order; counts are shown as plain
        // numbers, while the earned total goes through formatEtb.
        StatsGrid(listOf(
            "Active gigs" to stats.activeGigs.toString(),
            "Open jobs" to stats.openJobs.toString(),
            "Active orders" to stats.activeOrders.toString(),
            "Earned" to formatEtb(stats.totalEarned),
        ))
    }
}

@Composable
private fun EmptyDashboard() {
    Text("Your figures show here once you sell or hire.", Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
        color = Muted, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, Modifier.padding(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 6.dp), style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun TrendingHeader(cbs: MainCallbacks) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        SectionTitle("Trending gigs")
        Spacer(Modifier.weight(1f))
        // clickable comes before padding here, so the end and top padding are part of the tap
        // area.
        Text("Sell yours", Modifier.clickable { cbs.onOpenGigPublish() }.padding(end = 18.dp, top = 10.dp), color = Rust,
            style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun TrendingSection(cbs: MainCallbacks, gigs: List<GigDto>) {
    // The early return means the LazyRow is not composed at all when there are no gigs.
    if (gigs.isEmpty()) { EmptyState("No gigs yet", "Be the first to sell one"); return }
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each gig becomes a card with a fixed width of 200 dp that scrolls sideways, and a tap
        // passes the gig id to onOpenGig.
        items(gigs) { g ->
            Card(Modifier.width(200.dp).clickable { cbs.onOpenGig(g.id) }, shape = MaterialTheme.shapes.medium,
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Column(Modifier.padding(12.dp)) {
                    Text(g.title, maxLines = 2, style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.height(4.dp))
                    Text(g.freelancerName, color = Muted, style = MaterialTheme.typography.labelSmall)
                    RatingStars(g.freelancerRating, null)
                    Text(formatEtb(g.price), color = Rust, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun JobsHeader() = SectionTitle("Open jobs")

@Composable
private fun NoJobs() = EmptyState("No open jobs", "Post one with the tile above")

@Composable
private fun JobRow(cbs: MainCallbacks, job: JobDto) {
    // clickable comes after padding here, so the 16 dp and 4 dp margins around the card do not
    // respond to taps.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clickable { cbs.onOpenJob(job.id) },
        shape = MaterialTheme.shapes.medium, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(12.dp)) {
            Text(job.title, style = MaterialTheme.typography.titleSmall)
            // Category, bid count and the relative creation time share one muted line, joined by
            // middle dots.
            Text("${job.category} · ${job.bidCount} bids · ${relativeTime(job.createdAt)}", color = Muted, style = MaterialTheme.typography.labelSmall)
            // The budget is shown as the string the job carries, without going through formatEtb
            // as gig prices do.
            Text(job.budget, color = Rust, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun Footer() {
    // The footer is the last item in the list, so it appears only after every job row.
    Text("Erq · prices in ETB", Modifier.fillMaxWidth().padding(24.dp), color = Muted, textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall)
}
