package com.tellevo.apk.ui.people

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellevo.apk.core.ServiceLocator
import com.tellevo.apk.core.network.PublicUserResponse
import com.tellevo.apk.core.network.ReviewDto
import com.tellevo.apk.ui.components.ContentState
import com.tellevo.apk.ui.components.PageScreen
import com.tellevo.apk.ui.components.ProfileAvatar
import com.tellevo.apk.ui.components.RatingStars

import kotlinx.coroutines.launch

@Composable
fun PublicProfile(
    username: String,
    onBack: () -> Unit,
    onChat: (String, String) -> Unit,
) {
    var data by remember { mutableStateOf<PublicUserResponse?>(null) }
    var state by remember { mutableStateOf<ContentState>(ContentState.Loading) }
    val me = ServiceLocator.auth.currentUser()
    val scope = rememberCoroutineScope()

    fun load() {
        state = ContentState.Loading
        // A blank username opens the signed-in user's own profile by looking it up through that
        // user's id. With nobody signed in, the query is an empty string.
        val q = username.ifBlank { me?.id ?: "" }
        // Values containing '-' are looked up as user ids, others as usernames
        val byId = q.contains("-")
        scope.launch {
            ServiceLocator.repos.run {
                if (byId) ServiceLocator.api.userById(q) else ServiceLocator.api.userByUsername(q)
            }.fold(
                { data = it; state = ContentState.Ready },
                { state = ContentState.Error(it.message ?: "Could not load profile", ::load) },
            )
        }
    }

    // Keyed on username, so a new username reloads. The previous response stays in data until the
    // new result replaces it.
    LaunchedEffect(username) { load() }
    val u = data?.user

    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            Text("Profile", style = MaterialTheme.typography.headlineSmall)
        }
        PageScreen(state, Modifier.weight(1f)) {
            // When no user has arrived yet, the list is not drawn at all.
            if (u != null) LazyColumn(Modifier.fillMaxSize()) {
                item { ProfileHeader(u = u) }
                item { ProfileActions(u = u, me = me, onChat = onChat) }
                if (u.bio.isNotBlank()) item { ProfileBio(u = u) }
                if (u.isFreelancer) item { ProfileFreelancerBadge(u = u) }
                val gigs = data?.gigs
                // Gigs and reviews may be null or empty. Their section headers appear only when
                // there is at least one entry.
                if (!gigs.isNullOrEmpty()) {
                    item { ProfileGigsHeader() }
                    items(gigs) { gig -> ProfileGigCard(gig) }
                }
                val revs = data?.reviews
                if (!revs.isNullOrEmpty()) {
                    item { ProfileReviewsHeader() }
                    items(revs) { review -> ReviewCard(review) }
                }
                // Bottom padding so the last card does not sit against the screen edge.
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}

@Composable
fun ReviewCard(r: ReviewDto) {
    Surface(
        shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProfileAvatar(name = r.reviewerName, picture = r.reviewerPicture, size = 28)
                Spacer(Modifier.width(8.dp))
                // The weight lets the name take the remaining width, which keeps the stars at the
                // row's end.
                Text(r.reviewerName, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                RatingStars(r.rating.toDouble(), null)
            }
            Spacer(Modifier.height(6.dp))
            Text(r.comment, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
